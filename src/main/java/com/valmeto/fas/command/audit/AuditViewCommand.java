/*
 * Declares an audit view command class that has no fields or methods.
 */
package com.valmeto.fas.command.audit;

public class AuditViewCommand {

}
