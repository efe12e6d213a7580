package com.melnovio.tracking.environment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads the attribution id from the Facebook app's content provider, if it is installed and
 * reachable.
 */
public class FacebookAttribution
{
	private static final Uri attributionUri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");	
	
	private static String cachedAttributionId;
	
	/**
	 * Requests the facebook attributionId from another app by querying the facebook content provider
	 * @param context A Context instance to query the provider
	 * @return The attribution id provided by the query or 0
	 */
	public static String getAttributionId(Context context)
	{
		if (null == context)
			return "0";
		
		// Only a non-null id is cached. After a failed or empty query, the next call queries
		// again.
		if (null == cachedAttributionId)
		{
			String[] attributionColumn = { "aid" };
			
			try {
				Cursor c = context.getContentResolver().query(
					attributionUri,
					attributionColumn, null, null, null
				);
				
				if (null != c)
				{
					if (c.moveToFirst())
					{
						cachedAttributionId = c.getString(c.getColumnIndex("aid"));
					}
					
					c.close();
				}
			}
			catch (Exception ex)
			{
				// provider missing or not accessible
			}
		}
		
		// An empty stored id is kept in the cache but still reported as "0".
		if (TextUtils.isEmpty(cachedAttributionId))
			return "0";
		
		return cachedAttributionId;
	}
}
