/*
 * Callback that BasePopupHandler.closePopup invokes just before dismissing the popup.
 */
package com.Ixrerix.IxrerixC.Popup;

public interface IPopupHandlerClosing { public void onPopupClosing(); }
