/*
 * Adds nothing to BasicScrollBarUI, so it behaves exactly like its parent.
 */
package au.com.beltevio.swing.util;

import javax.swing.plaf.basic.BasicScrollBarUI;

class InvisibleScrollBarUI extends BasicScrollBarUI {

	public InvisibleScrollBarUI() {}

	

}
