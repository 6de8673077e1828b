/*
 * Creates and shows a handler's popup window. The constructor registers itself with the handler,
 * and Show inflates the handler's layout, lets the handler bind listeners and displays the window.
 * Close dismisses it.
 */
package com.Ixrerix.IxrerixC.Popup;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Ixrerix.IxrerixC.MyActivity;

public class PopupHelper
{
	PopupWindow popup;
	ViewGroup rootViewGroup = null;
	View anchor = null;
	IPopupClickHandler clickHandler = null;
	boolean isOpen = false;
	LayoutInflater inflater;
	int layoutId;

	public PopupHelper(IPopupClickHandler clickHandler,LayoutInflater inflater,View anchor)
	{
		this.inflater = inflater;
		this.clickHandler = clickHandler;
		layoutId = clickHandler.GetViewId();
		rootViewGroup = null;
		this.anchor = anchor;
		// SetPopup throws unless the handler already has a closing callback, so that callback must
		// be set before this constructor runs.
		clickHandler.SetPopup(this);
	}

	public boolean IsOpen() { return isOpen; }
	public void Show()
	{
		View popupView = inflater.inflate(layoutId,rootViewGroup);
		// Width is four fifths of the screen using integer division: a width of 1080 gives
		// 1080/5*4 = 864.
		popup = new PopupWindow(popupView, MyActivity.screenWidth/5*4,LinearLayout.LayoutParams.WRAP_CONTENT);
		clickHandler.SetupListener(popupView);
		popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
		popup.setFocusable(true);
		popup.update();
		isOpen = true;
	}

	public void Close()
	{
		popup.setFocusable(false);
		popup.update();
		popup.dismiss();
		isOpen = false;
	}
}
