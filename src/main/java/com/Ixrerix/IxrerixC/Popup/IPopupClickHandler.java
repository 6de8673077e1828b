/*
 * Contract that PopupHelper drives: it reads GetViewId, calls SetPopup when it is built and calls
 * SetupListener after inflating the layout.
 */
package com.Ixrerix.IxrerixC.Popup;

import android.view.View;

public interface IPopupClickHandler extends View.OnClickListener
{
	public int GetViewId();
	public void SetupListener(View view);
	public void SetupPopupHandlerClosing(IPopupHandlerClosing onClosingHandler);
	public void SetPopup(PopupHelper popupManager);
}
