/*
 * Shared base for popup handlers: it keeps the PopupHelper given by SetPopup and a closing
 * callback, and it refuses SetPopup or closePopup until a callback is set through a constructor or
 * SetupPopupHandlerClosing.
 */
package com.Ixrerix.IxrerixC.Popup;

public abstract class BasePopupHandler implements IPopupClickHandler
{
	protected PopupHelper helper;
	IPopupHandlerClosing popupClosingHandler = null;
	
	public BasePopupHandler()
	{
		
	}
	public BasePopupHandler(IPopupHandlerClosing onClosingHandler)
	{
		popupClosingHandler = onClosingHandler;
	}
	
	public void SetupPopupHandlerClosing(IPopupHandlerClosing onClosingHandler) 
	{ popupClosingHandler = onClosingHandler; }
	final public void SetPopup(PopupHelper helper)
	{
		if(popupClosingHandler == null)
		{
			throw new RuntimeException("Must call setup before any other method.");
		}
		this.helper = helper;
	}
	protected void closePopup() 
	{	
		if(popupClosingHandler == null)
		{
			throw new RuntimeException("Must call setup before any other method.");
		}
		// The callback runs before the window is dismissed, and helper must already be set by
		// SetPopup.
		popupClosingHandler.onPopupClosing(); 
		helper.Close();
	}
}
