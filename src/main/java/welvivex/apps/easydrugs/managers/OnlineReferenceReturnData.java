/*
 * Carries a lookup's outcome: a success flag, an error message and the found link.
 */
package welvivex.apps.easydrugs.managers;

public class OnlineReferenceReturnData {

	public boolean Succeeded;

	public String errorMessage;

	public String referenceLink;

}
