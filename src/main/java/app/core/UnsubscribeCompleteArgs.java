/*
 * Completion arguments that add a public succeeded flag to ResultBase.
 */
package app.core;

public class UnsubscribeCompleteArgs extends ResultBase
{
	
	public boolean succeeded;

}
