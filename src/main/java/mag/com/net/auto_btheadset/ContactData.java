/*
 * Collects display details for the contact that owns a phone number: its name split into lines,
 * postal address, nickname, note, company and job title, and a label for the number's type.
 * getcontacdata runs several ContentResolver lookups one after another, each inside its own try
 * block, so one failed lookup leaves the other fields as they were. Results go into the public
 * fields of the instance. The two static helpers also work on their own, given a number or a
 * contact id.
 */
package mag.com.net.auto_btheadset;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactData {
	/**
	 * Field initializers run before this body, so contactName starts as "" even though it is not
	 * reset here.
	 */
	public ContactData() {
	Name1 = "";
	straddress = "";
	strprim = "";
	orgName = "";
	orgDolch = "";
	strphonetype = "mobile";
	nickname = "";
	}
	/**
	 * Name words joined by newlines. Each getcontacdata call appends, so reusing one instance adds
	 * more lines.
	 */
	public String Name1 = "";
	public String straddress = "";
	public String strprim = "";
	public String orgName = "";
	public String orgDolch = "";
	/**
	 * Stays "mobile" unless a matching number with a known type is found.
	 */
	public String strphonetype = "mobile";
	public String nickname = "";
	public String contactName = "";

    /**
     * Type codes read from the phone rows' "data2" column, numbered the same as
     * ContactsContract.CommonDataKinds.Phone.TYPE_*.
     */
    private static final int TYPE_CUSTOM = 0;
    private static final int TYPE_HOME = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_WORK = 3;
    private static final int TYPE_FAX_WORK = 4;
    private static final int TYPE_FAX_HOME = 5;
    private static final int TYPE_PAGER = 6;
    private static final int TYPE_OTHER = 7;
    private static final int TYPE_CALLBACK = 8;
    private static final int TYPE_CAR = 9;
    private static final int TYPE_COMPANY_MAIN = 10;
    private static final int TYPE_ISDN = 11;
    private static final int TYPE_MAIN = 12;
    private static final int TYPE_OTHER_FAX = 13;
    private static final int TYPE_RADIO = 14;
    private static final int TYPE_TELEX = 15;
    private static final int TYPE_TTY_TDD = 16;
    private static final int TYPE_WORK_MOBILE = 17;
    private static final int TYPE_WORK_PAGER = 18;
    private static final int TYPE_ASSISTANT = 19;
    private static final int TYPE_MMS = 20;


	/**
	 * Resolves the number to a LOOKUP_KEY, then reads DATA1 of the first note row for that key and
	 * strips any HTCData block from it. Returns "" when there is no contact or no non-empty note,
	 * and on any exception.
	 */
	public static String getNoteByPhoneNumber(Context contextai, String phoneNumber) {
		String strnote = "";
		String[] projection = new String[] {ContactsContract.PhoneLookup.LOOKUP_KEY, };
		try{
			Cursor cursor = contextai.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
					projection,    // Which columns to return.
					null,            // Which rows to return (all rows).
					null,            // Selection arguments (none).
					null             // Order by.
					);


			if (cursor.moveToFirst()) {
				// Get values from contacts database: 
				strnote = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
				String Phone = null;
				String[] projection2 = {ContactsContract.Data.DATA1};
				String selection = ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";

				String[] selectionArgs = {strnote, "vnd.android.cursor.item/note"};

				Cursor dataCourser = contextai.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection2, selection, selectionArgs, null);

				if (dataCourser.moveToFirst()) {
					if (dataCourser.getString(0) != null && dataCourser.getString(0).length()!= 0)
						Phone = dataCourser.getString(0);
				}

				if (Phone == null) Phone = "";
				dataCourser.close();
				// Phone is here either the "" literal assigned above or a non-empty string, so
				// this reference comparison skips only the empty case.
				if (Phone != "") Phone = RemoveHTCData(Phone);

				strnote = Phone;
				dataCourser.close();
				cursor.close();
				return strnote;
			} else 	{
				cursor.close();
				return "";
			}
		}
		catch (Exception e) {
			strnote = "";
		}
		return strnote;
	} 

	/**
	 * Matches on CONTACT_ID, not the lookup key. getcontacdata passes the PhoneLookup _ID. Returns
	 * the first nickname found, or "".
	 */
	public static String getNik(Context activityai, String chatId ) { 
		String nik = "";
		try {
			Uri uriNickName = ContactsContract.Data.CONTENT_URI;
			String WHERE_NICK_NAME = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			String[] SELECTION_ARRAY_NICK_NAME = {String.valueOf(chatId), ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE};
			Cursor  curNICK_NAME = activityai.getContentResolver().query(uriNickName, null, WHERE_NICK_NAME, SELECTION_ARRAY_NICK_NAME, null);
			if (curNICK_NAME.getCount()>0)  {
				curNICK_NAME.moveToFirst();
				final int indexNickName = curNICK_NAME.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME);
				nik  = curNICK_NAME.getString(indexNickName);
				if (nik ==null) nik = "";
			}
			curNICK_NAME.close();
		}
		catch (Exception e) {   }
		return nik;
	}


	private static String RemoveHTCData(String strxt) {
		// Removes only the first <HTCData ...>...</HTCData> element. For example, "call
		// later<HTCData a=1>x</HTCData>" becomes "call later". Because . does not match a newline,
		// a block that spans lines stays in place.
		final String regExpression = "<HTCData\\b[^>]*>(.*?)</HTCData>";
		String strall= strxt.replaceFirst(regExpression, "");  
		strxt = strall;
		
		if (strxt.length()==0) strxt = "";
		return strxt;
	}

	/**
	 * Runs its lookups in this order: name and id, postal address, nickname, note, organization,
	 * then phone type. The later lookups depend on the number resolving to a contact.
	 */
	public void getcontacdata(Context contextq, String phno) {
		  ContentResolver contectResolver = contextq.getContentResolver();
		  String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, };
		  String contactle_id = "";
		  String[] result;
		  int r;
		  int m;

		  
		try {
		  Cursor cursor = contectResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phno)),
		    projection, // Which columns to return.
		      null,    // Which rows to return (all rows).
		      null,    // Selection arguments (none).
		      null  // Order by.
		  );

		  if (cursor != null) { // On successful query, more columns are returned.
		   if (cursor.moveToFirst()) {
			try {
		    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		    contactle_id  = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			} catch (Exception e) {
			cursor.close();
		    	contactName = "";
			contactle_id = "";
			}
		   }
		   cursor.close();
		  }
		  if (contactName==null) contactName = "";
		  if (contactle_id==null) contactle_id = "";
		  // Without a contact id the method returns here, and every later lookup is skipped.
		  if (contactle_id.equals("")) return ;
		  // An empty name becomes two spaces. "  ".split(" ") yields an empty array, so Name1 is
		  // left unchanged.
		  if (contactName.equals("")) contactName = "  ";
		  // Example: "First  Last" splits into ["First", "", "Last"]; the empty entry is skipped
		  // and Name1 gains "First\nLast". A leading space gives an empty first entry, so the
		  // first word is then prefixed with "\n".
		  result  = contactName.split(" ");
		  r=result.length;
		  m=0;
	      while(r>0) {
		    if (!(result[m].equals("")) & !(result[m].equals(" "))) {
			if (m==0) Name1 +=result[m]; else Name1 +="\n" +result[m];
		    }
		    r--;
		    m++;
		  } 
		}

		catch (Exception e){}
		try {
			// Looks the number up again to get the lookup key, then keeps the first postal address
			// with its newlines turned into spaces.
			Cursor cursor = contextq.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phno)),
		    	new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
			if (cursor.moveToFirst()) {
				final String contactId = cursor.getString(0);
				// Looking for the address in the contacts

				Cursor cur = contextq.getContentResolver().query(ContactsContract.Data.CONTENT_URI,null,ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
		        	new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);
				if (cur.moveToFirst()) {
					try {
						straddress = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
						cur.close();
					} catch (Exception e) {
						straddress = "";
					}
				}
				cur.close();
				if (straddress==null) straddress = "";
				if (!straddress.equals("")) straddress = straddress.replaceAll("\n", " ");
			}
			cursor.close();
		}
	
		catch (Exception e) {}

	  nickname = getNik(contextq, contactle_id);
	  strprim = ContactData.getNoteByPhoneNumber(contextq, phno);
	  try {
		  // Reads the first organization row for the contact's lookup key. Null company or title
		  // values become "".
		  Cursor c = contextq.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phno)),
		    	new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
			if (c.moveToFirst()) {
				final String chatId = c.getString(0);
				// Looking for the organization in the contacts

				Cursor curq = contextq.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.LOOKUP_KEY + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[]{chatId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);

				if (curq.moveToFirst()) {
					orgName = curq.getString(curq.getColumnIndex("data1")); // название фирмы

					if (orgName==null) orgName = "";
					orgDolch = curq.getString(curq.getColumnIndex("data4")); // название должности

					if (orgDolch==null) orgDolch = "";
				}
				curq.close();
			}
			c.close();
	  	} catch (Exception e) {}
	  	  
		  // Scans every number of the contact and normalises both sides the same way: every
		  // character except digits, commas and '+' is dropped, and a leading 8 becomes +7. For
		  // example, "8 (912) 345-67-89" becomes "+79123456789", so it matches "+7 912 345 67 89".
		  // The last matching row wins.
		  String phonetype = "";
		  try {
		  Cursor pCur = contectResolver.query(
		    Uri.parse("content://com.android.contacts/data/phones"), null,
		    	"contact_id = ?", new String[] { contactle_id }, null);
		    		while (pCur.moveToNext()) {
		    			phonetype = pCur.getString(pCur.getColumnIndex("data2"));
		    			String MainNumber = pCur.getString(pCur.getColumnIndex("data1"));
		    			MainNumber = MainNumber.replaceAll("[^0-9,+]", "");
		    			MainNumber = MainNumber.replaceAll("^8", "+7");
		    			phno = phno.replaceAll("[^0-9,+]", "");
		    			phno = phno.replaceAll("^8", "+7");
		    			if (MainNumber.equals(phno)) {
		    				int  intphonetype  = 1;
		    				// A null or non-numeric type throws here; the catch ends the scan and
		    				// keeps the earlier strphonetype.
		    				intphonetype = Integer.parseInt(phonetype);
		    				switch (intphonetype) {
		    				
		    				case TYPE_CUSTOM:
			    				//название может быть любое
			    				int lblIndex = pCur.getColumnIndex("data3");
			    				strphonetype = pCur.getString(lblIndex); // достаю название
		    					break;
		    				case TYPE_HOME:
		    					strphonetype = "home";
		    					break;
		    				case TYPE_MOBILE:
		    					strphonetype = "mobile";
		    					break;
		    				case TYPE_WORK:
		    					strphonetype = "work";
		    					break;
		    				case TYPE_FAX_WORK:
		    					// Types 4 to 9 use localized resource strings; the rest use fixed
		    					// English text, some split over two lines.
		    					strphonetype = contextq.getString(R.string.h10);
		    					break;
		    				case TYPE_FAX_HOME:
		    					strphonetype = contextq.getString(R.string.h11);
		    					break;
		    				case TYPE_PAGER:
		    					strphonetype = contextq.getString(R.string.h12);
		    					break;
		    				case TYPE_OTHER:
		    					strphonetype = contextq.getString(R.string.h13);
		    					break;
		    				case TYPE_CALLBACK:
		    					strphonetype = contextq.getString(R.string.h14);
		    					break;
		    				case TYPE_CAR:
		    					strphonetype = contextq.getString(R.string.h15);
		    					break;
		    				case TYPE_COMPANY_MAIN:
		    					strphonetype = "COMPANY\nMAIN";
		    					break;
		    				case TYPE_ISDN:
		    					strphonetype = "ISDN";
		    					break;
		    				case TYPE_MAIN:
		    					strphonetype = "MAIN";
		    					break;
		    				case TYPE_OTHER_FAX:
		    					strphonetype = "OTHER\nFAX";
		    					break;
		    				case TYPE_RADIO:
		    					strphonetype = "RADIO";
		    					break;
		    				case TYPE_TELEX:
		    					strphonetype = "TELEX";
		    					break;
		    				case TYPE_TTY_TDD:
		    					strphonetype = "TTY\nTDD";
		    					break;
		    				case TYPE_WORK_MOBILE:
		    					strphonetype = "WORK\nMOBILE";
		    					break;
		    				case TYPE_WORK_PAGER:
		    					strphonetype = "WORK\nPAGER";
		    					break;
		    				case TYPE_ASSISTANT:
		    					strphonetype = "ASSISTANT";
		    					break;
		    				case TYPE_MMS:
		    					strphonetype = "MMS";
		    					break;
		    				default:
		    					break;
		    				}
		    			} 
		    		}
		    		pCur.close();
		  } catch (Exception e) {}
	}

}
