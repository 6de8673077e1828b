/*
 * Stores app settings and favourite contacts in two database helpers that are built once from a
 * Context. Settings go through a key/value helper: each getter reads one key, and each setter
 * writes it with UpdateOrInsert. Many boolean and integer getters turn a missing value into false
 * or 0, while others pass null on to the caller. Favourites methods build SQL-style selection
 * strings with "?" placeholders and pass the contact id, and optionally the phone index, as bound
 * arguments. Both helpers are assigned in the constructor, so every method can use them straight
 * away.
 */
package com.Ixrerix.IxrerixC.Settings;

import android.content.Context;

import com.Ixrerix.IxrerixC.Data.DbData.FavouritesRawData;
import com.Ixrerix.IxrerixC.Data.DbData.SettingRawData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.DbContract.FavouritesEntry;
import com.Ixrerix.IxrerixC.Data.DbHelpers.FavouritesHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.SettingsHelper;

import java.util.ArrayList;
import java.util.Hashtable;

public class Settings
{
    /**
     * Key/value settings helper; every Get/Set pair below reads or writes one of its key
     * constants.
     */
    SettingsHelper sh;


    public Settings(Context c) {
        Setup(c);
    }

    /**
     * Both helpers are built from the same Context; every public method uses sh or fh, and the
     * constructor assigns them before any call can reach those methods.
     */
    private void Setup(Context c) {
        sh = new SettingsHelper(c);
        fh = new FavouritesHelper(c);
    }

    public Iterable<String> GetFavs() {
        return Favs;
    }

    /**
     * Returns null for a value that has no entry in FavItems, because Hashtable.get gives null on
     * a miss; a null argument throws NullPointerException.
     */
    public Integer GetFavId(String  value) {
        return FavItems.get(value);
    }

    private ArrayList<String> Favs = new ArrayList<String>();
    private Hashtable<String, Integer> FavItems = new Hashtable();

    FavouritesHelper fh;

    public void RemoveFromFavourites(String contToRemove) {
        // Selection matches on the contact id column only, so the contact's rows for every phone
        // index are removed.
        String query = String.format("%s = ?", FavouritesEntry.COLUMN_NAME_CONTACT_ID);
        // Delete matching entries one at a time until none is left
        while (true) {
            FavouritesRawData frd = fh.GetFirstMatchingItem(query, new String[]{contToRemove});
            if (frd == null) {
                break;
            }else {
                fh.DeleteWithId(frd._ID);
            }
        }
    }

    /**
     * Like the overload above, but the selection also requires the phone column to equal iIndex;
     * e.g. contact "7" with index 2 deletes only the rows that have both values and keeps index 1.
     */
    public void RemoveFromFavourites(String contToRemove, Integer iIndex) {
        String query = String.format("%s = ? AND %s = ?", FavouritesEntry.COLUMN_NAME_CONTACT_ID, FavouritesEntry.COLUMN_NAME_PHONE1_ID);
        while (true) {
            // iIndex is bound as text through toString, so a null index throws
            // NullPointerException before any query runs.
            FavouritesRawData frd = fh.GetFirstMatchingItem(query, new String[]{contToRemove, iIndex.toString()});
            if (frd == null) {
                break;
            }else {
                fh.DeleteWithId(frd._ID);
            }
        }
    }

    /**
     * Passes a new row to the helper's UpdateOrInsert, which decides whether an existing row is
     * updated or a new one is inserted.
     */
    public void AddToFavorites(String contId, int iIndex) {
        fh.UpdateOrInsert(new FavouritesRawData(contId, iIndex));
    }

    /**
     * Gives the first favourite row for the contact, or null when none matches, the same result
     * the removal loops stop on.
     */
    public FavouritesRawData GetFav(String contId) {
        return fh.GetFirstMatchingItem(FavouritesEntry.COLUMN_NAME_CONTACT_ID + "=?", new String[]{contId});
    }

    public boolean GetHasAnyFavs() {
        return fh.ContainsAny();
    }

    public int GetFavCount() {
        return fh.GetCount();
    }

    public Boolean GetHasLoadedToDb()
    {
        Boolean toReturn = sh.GetValueByKey(SettingsHelper.LOADED_TO_DB);
        // A key that was never written reads as false; the other boolean getters that go through
        // GetValueByKey follow the same rule.
        return toReturn == null ? false : toReturn;
    }

    public void SetLoadedToDb()
    {
        sh.UpdateOrInsert(SettingsHelper.LOADED_TO_DB, true);
    }
    
    public Boolean GetIsRoaming()
    {
        Boolean toReturn = sh.GetValueByKey(SettingsHelper.FORCE_ROAMING_MODE);
        return toReturn == null ? false : toReturn;
    }
    
    public void SetIsRoaming(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.FORCE_ROAMING_MODE, value);
    }

    public Boolean GetForceWebConnect()
    {
        Boolean toReturn = sh.GetValueByKey(SettingsHelper.FORCE_WEBCONNECT);
        return toReturn == null ? false : toReturn;
    }

    public void SetForceWebConnect(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.FORCE_WEBCONNECT, value);
    }

    /**
     * Unlike the other flags, a missing row reads as true here; once a row exists, its stored
     * value is returned.
     */
    public Boolean GetIsIxrerixDefaultDialler()
    {
        SettingRawData srd = sh.GetByKey(SettingsHelper.IXRERIX_IS_DEFAULT_DIALLER);
        if (srd == null)
            return new Boolean(true);
        return srd.GetValueGeneric();
    }
    
    public void SetIxrerixAsDefaultDialler(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.IXRERIX_IS_DEFAULT_DIALLER, value);
    }

    public boolean GetHasSetup() {
        // Returns false when the row is missing or when its stored value is null.
        SettingRawData srd = sh.GetByKey(SettingsHelper.HAS_SETUP);
        boolean toReturn = false;
        if (srd != null){
            Boolean hs = sh.GetByKey(SettingsHelper.HAS_SETUP).GetValueGeneric();
            if (hs != null){
                toReturn = hs;
            }
        }
        return toReturn;
    }

    public void SetHasSetup(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.HAS_SETUP, value);
    }

    public Boolean GetHasDeletedOld()
    {
        SettingRawData srd = sh.GetByKey(SettingsHelper.HAS_DELETED_OLD);
        // A missing row gives false; otherwise the stored value is cast to Boolean and returned.
        return srd != null && (Boolean) srd.GetValueGeneric();
    }

    public void SetHasDeletedOld(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.HAS_DELETED_OLD, value);
    }

    public Boolean GetHasDeletedV1IxrerixContacts()
    {
        Boolean toReturn = sh.GetValueByKey(SettingsHelper.DELETED_V1_CONTACTS);
        return toReturn == null ? false : toReturn;
    }

    public void SetHasDeletedV1IxrerixContacts(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.DELETED_V1_CONTACTS, value);
    }

    /**
     * No default is applied, so an unset version comes back as null; the default carrier and the
     * package index getters below behave the same way.
     */
    public Integer GetAppVersion ()
    {
        return sh.GetValueByKey(SettingsHelper.APP_VERSION);
    }

    public void SetAppVersion(int value)
    {
        sh.UpdateOrInsert(SettingsHelper.APP_VERSION, value);
    }

    public Integer GetDefaultCarrier()
    {
        return sh.GetValueByKey(SettingsHelper.DEFAULT_CARRIER);
    }

    public void SetDefaultCarrier(int value)
    {
        sh.UpdateOrInsert(SettingsHelper.DEFAULT_CARRIER, value);
    }

    public String GetUsername()
    {
        return sh.GetValueByKey(SettingsHelper.USERNAME);
    }

    public void SetUsername(String value)
    {
        sh.UpdateOrInsert(SettingsHelper.USERNAME, value);
    }

    public String GetPassword()
    {
        return sh.GetValueByKey(SettingsHelper.PASSWORD);
    }

    public void SetPassword(String value)
    {
        sh.UpdateOrInsert(SettingsHelper.PASSWORD, value);
    }

    public String GetPhone()
    {
        return sh.GetValueByKey(SettingsHelper.PHONE);
    }

    public void SetPhone(String value)
    {
        sh.UpdateOrInsert(SettingsHelper.PHONE, value);
    }

    public Boolean GetCallLocalThroughIxrerix()
    {
        Boolean toReturn = sh.GetValueByKey(SettingsHelper.CALL_LOCAL_THROUGH_IXRERIX);
        return toReturn == null ? false : toReturn;
    }

    public void SetCallLocalThroughIxrerix(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.CALL_LOCAL_THROUGH_IXRERIX, value);
    }

    public Boolean GetHasAskedForDefault()
    {
        Boolean toReturn = sh.GetValueByKey(SettingsHelper.ASKED_SET_DEFAULT);
        return toReturn == null ? false : toReturn;
    }

    public void SetHasAskedForDefault(Boolean value)
    {
        sh.UpdateOrInsert(SettingsHelper.ASKED_SET_DEFAULT, value);
    }

    /**
     * A missing count reads as 0, so the return type can be a primitive int.
     */
    public int GetAmountOfPrepaidLocalMinutes()
    {
        Integer toReturn = sh.GetValueByKey(SettingsHelper.LOCAL_MINUTES_COUNT);
        return toReturn == null ? 0 : toReturn;
    }

    public void SetAmountOfPrepaidLocalMinutes(int value)
    {
        sh.UpdateOrInsert(SettingsHelper.LOCAL_MINUTES_COUNT, value);
    }

    public void SetSelectedPackageIndex(int value)
    {
        sh.UpdateOrInsert(SettingsHelper.MINUTE_PACKAGE_INDEX, value);
    }

    public Integer GetSelectedPackageIndex()
    {
        return sh.GetValueByKey(SettingsHelper.MINUTE_PACKAGE_INDEX);
    }
}
