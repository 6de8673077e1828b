package com.Ixrerix.IxrerixC.Settings;

import android.content.Context;

import com.Ixrerix.IxrerixC.Data.DbData.FavouritesRawData;
import com.Ixrerix.IxrerixC.Data.DbData.SettingRawData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.FavouritesHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.SettingsHelper;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Wraps two stores: key/value settings through SettingsHelper, and favourite contacts through
 * FavouritesHelper.
 */
public class Settings
{
    SettingsHelper sh;


    public Settings(Context c) {
        Setup(c);
    }

    private void Setup(Context c) {
        sh = new SettingsHelper(c);
        fh = new FavouritesHelper(c);
    }

    public Iterable<String> GetFavs() {
        return Favs;
    }

    public Integer GetFavId(String  value) {
        return FavItems.get(value);
    }

    private ArrayList<String> Favs = new ArrayList<String>();
    private Hashtable<String, Integer> FavItems = new Hashtable();

    FavouritesHelper fh;

    /**
     * Removes every favourite for the contact by fetching and deleting the first match until the
     * lookup returns null, so duplicate rows are all removed.
     */
    public void RemoveFromFavourites(String contToRemove) {
        String query = String.format("%s = ?", "contID");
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
     * Only removes rows matching both the contact and phone1ID. iIndex must not be null and is
     * compared as its decimal text, e.g. 3 becomes "3".
     */
    public void RemoveFromFavourites(String contToRemove, Integer iIndex) {
        String query = String.format("%s = ? AND %s = ?", "contID", "phone1ID");
        while (true) {
            FavouritesRawData frd = fh.GetFirstMatchingItem(query, new String[]{contToRemove, iIndex.toString()});
            if (frd == null) {
                break;
            }else {
                fh.DeleteWithId(frd._ID);
            }
        }
    }

    public void AddToFavorites(String contId, int iIndex) {
        fh.UpdateOrInsert(new FavouritesRawData(contId, iIndex));
    }

    /**
     * Returns only the first row for the contact, or null when there is none.
     */
    public FavouritesRawData GetFav(String contId) {
        return fh.GetFirstMatchingItem("contID" + "=?", new String[]{contId});
    }

    public boolean GetHasAnyFavs() {
        return fh.ContainsAny();
    }

    public int GetFavCount() {
        return fh.GetCount();
    }

    public Boolean GetHasLoadedToDb()
    {
        // A key that was never stored reads as false.
        Boolean toReturn = (Boolean)sh.GetValueByKey("loadedToDb");
        return toReturn == null ? false : toReturn;
    }

    public void SetLoadedToDb()
    {
        sh.UpdateOrInsert("loadedToDb", true);
    }
    
    public Boolean GetIsRoaming()
    {
        Boolean toReturn = (Boolean)sh.GetValueByKey("forceRoaming");
        // Unset reads as false.
        return toReturn == null ? false : toReturn;
    }
    
    public void SetIsRoaming(Boolean value)
    {
        sh.UpdateOrInsert("forceRoaming", value);
    }

    public Boolean GetForceWebConnect()
    {
        Boolean toReturn = (Boolean)sh.GetValueByKey("forceWebCon");
        // Unset reads as false.
        return toReturn == null ? false : toReturn;
    }

    public void SetForceWebConnect(Boolean value)
    {
        sh.UpdateOrInsert("forceWebCon", value);
    }

    /**
     * Unlike the other flags, a missing row defaults to true, so the app counts as the default
     * dialler until this is set.
     */
    public Boolean GetIsIxrerixDefaultDialler()
    {
        SettingRawData srd = sh.GetByKey("callThroughIxrerix");
        if (srd == null)
            return new Boolean(true);
        return (Boolean) srd.GetValueGeneric();
    }
    
    public void SetIxrerixAsDefaultDialler(Boolean value)
    {
        sh.UpdateOrInsert("callThroughIxrerix", value);
    }

    /**
     * Returns false when the row is missing or its stored value is null.
     */
    public boolean GetHasSetup() {
        SettingRawData srd = sh.GetByKey("hasSetup");
        boolean toReturn = false;
        if (srd != null){
            Boolean hs = (Boolean) sh.GetByKey("hasSetup").GetValueGeneric();
            if (hs != null){
                toReturn = hs;
            }
        }
        return toReturn;
    }

    public void SetHasSetup(Boolean value)
    {
        sh.UpdateOrInsert("hasSetup", value);
    }

    public Boolean GetHasDeletedOld()
    {
        SettingRawData srd = sh.GetByKey("deletedOld");
        // A missing row reads as false.
        return srd != null && (Boolean) srd.GetValueGeneric();
    }

    public void SetHasDeletedOld(Boolean value)
    {
        sh.UpdateOrInsert("deletedOld", value);
    }

    public Boolean GetHasDeletedV1IxrerixContacts()
    {
        Boolean toReturn = (Boolean)sh.GetValueByKey("deletedV1Contacts");
        // Unset reads as false.
        return toReturn == null ? false : toReturn;
    }

    public void SetHasDeletedV1IxrerixContacts(Boolean value)
    {
        sh.UpdateOrInsert("deletedV1Contacts", value);
    }

    public Integer GetAppVersion ()
    {
        // Returns null when never stored, so callers must check before unboxing.
        return (Integer)sh.GetValueByKey("appVersion");
    }

    public void SetAppVersion(int value)
    {
        sh.UpdateOrInsert("appVersion", value);
    }

    public Integer GetDefaultCarrier()
    {
        // Returns null when no carrier has been stored.
        Integer value = (Integer)sh.GetValueByKey("defCarrier");
        return value;
    }

    public void SetDefaultCarrier(int value)
    {
        sh.UpdateOrInsert("defCarrier", value);
    }

    public String GetUsername()
    {
        return (String)sh.GetValueByKey("username");
    }

    public void SetUsername(String value)
    {
        sh.UpdateOrInsert("username", value);
    }

    public String GetPassword()
    {
        return (String)sh.GetValueByKey("password");
    }

    public void SetPassword(String value)
    {
        sh.UpdateOrInsert("password", value);
    }

    public String GetPhone()
    {
        return (String)sh.GetValueByKey("phone");
    }

    public void SetPhone(String value)
    {
        sh.UpdateOrInsert("phone", value);
    }

    public Boolean GetCallLocalThroughIxrerix()
    {
        Boolean toReturn = (Boolean)sh.GetValueByKey("processLocalCalls");
        // Unset reads as false.
        return toReturn == null ? false : toReturn;
    }

    public void SetCallLocalThroughIxrerix(Boolean value)
    {
        sh.UpdateOrInsert("processLocalCalls", value);
    }

    public Boolean GetHasAskedForDefault()
    {
        Boolean toReturn = (Boolean)sh.GetValueByKey("askedToSetDefDialer");
        // Unset reads as false.
        return toReturn == null ? false : toReturn;
    }

    public void SetHasAskedForDefault(Boolean value)
    {
        sh.UpdateOrInsert("askedToSetDefDialer", value);
    }

    public int GetAmountOfPrepaidLocalMinutes()
    {
        Integer toReturn = (Integer)sh.GetValueByKey("localPrepaidMinutsCount");
        // Unset reads as 0.
        return toReturn == null ? 0 : toReturn;
    }

    public void SetAmountOfPrepaidLocalMinutes(int value)
    {
        sh.UpdateOrInsert("localPrepaidMinutsCount", value);
    }

    public void SetSelectedPackageIndex(int value)
    {
        sh.UpdateOrInsert("indexOfPackageInXml", value);
    }

    public Integer GetSelectedPackageIndex()
    {
        // Returns null when no package index has been stored.
        return (Integer)sh.GetValueByKey("indexOfPackageInXml");
    }
}
