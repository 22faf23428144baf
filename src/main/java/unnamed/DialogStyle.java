/*
 * Two ways a dialog can be shown: as a web page or as plain text.
 */
package unnamed;

public enum DialogStyle {
	WEB_DIALOG, 
	PLAIN_TEXT;
}
