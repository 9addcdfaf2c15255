/*
 * Callbacks for a dialog: one for removal, one passing the confirmed FsqVenue.
 */
package com.galrebex.accounting.Foursquare;

public interface DialogListener {
    void OnRemoveClick();
    void OnConfirmClick(FsqVenue SelectedVenue);
}
