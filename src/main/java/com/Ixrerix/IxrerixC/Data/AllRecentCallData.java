/*
 * A list of RecentCallData rows that adds no members to ArrayList.
 */
package com.Ixrerix.IxrerixC.Data;

import com.Ixrerix.IxrerixC.Data.DbData.RecentCallData;

import java.util.ArrayList;

public class AllRecentCallData extends ArrayList<RecentCallData> {
}
