/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.valmeto.fas.services.impl;

public class LoadExternalAttachmentsServiceImpl {

}
