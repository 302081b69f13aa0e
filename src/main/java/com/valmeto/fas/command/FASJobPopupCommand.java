/*
 * Declares no fields or methods, so instances carry no state.
 */
package com.valmeto.fas.command;

public class FASJobPopupCommand {
	
}
