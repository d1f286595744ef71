/*
 * Looks up the contact that owns a phone number through the Android contacts provider and fills
 * public fields with what it finds: display name, the name split one word per line, postal
 * address, note, company and title, and the type of the matching phone entry. A caller creates the
 * object, calls getcontacdata, then reads the fields, since nothing is returned. The phone lookup
 * supplies the contact id that every later query filters on, so those queries run only when a name
 * was found. Fields that get no value keep their defaults.
 */
package mag.com.net.auto_btheadset.ntspeak;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactData {

    /**
     * Row id from the PhoneLookup result; it is the selection argument for the address, note,
     * organization and phone queries.
     */
    public String contactId;
    public String contactName;
    /**
     * Starts as a single space, and getcontacdata appends each word of the display name to it, so
     * the result always begins with that space.
     */
    public String Name1=" ";
    public String Name2=" ";
    public String Name3=" ";

    /**
     * Set to "home", "mobile" or "work" only when a stored number of the contact, once cleaned,
     * equals the looked-up number; otherwise it stays empty.
     */
    public String strphonetype="";
    /**
     * Formatted postal address with line breaks turned into spaces; null when the contact has
     * none.
     */
    public String straddress;
    /**
     * Text of the contact's note, if a note row exists.
     */
    public String strprim;
    /**
     * Company and job title from the first organization row of the contact.
     */
    public String orgName;
    public String orgDolch;

	/**
	 * numberContact should already be in the cleaned form built below (digits, commas and '+',
	 * with a leading 8 turned into +7), or strphonetype will not be set even when the contact is
	 * found.
	 */
	public void getcontacdata(Context context, String numberContact) {

       ContentResolver cr = context.getContentResolver();

        	 
             // Uri.encode escapes characters such as '+' so the whole number is passed as one path
             // segment to the PhoneLookup filter.
             Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                     Uri.encode(numberContact));
             String[] projection = new String[] {
            		 android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME,
                     android.provider.ContactsContract.PhoneLookup._ID };

             Cursor cursor =
                 cr.query(uri, projection, null, null, null);

             if (cursor != null) {
                 // When several contacts match the number, the loop keeps the name and id of the
                 // last row.
                 while (cursor.moveToNext()) {
                     contactName =
                         cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                     contactId =
                             cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                 }
                 cursor.close();
             }
             if(contactName!=null){
                     
                     // Example: "Ivan  Petrov" splits into "Ivan", "" and "Petrov"; the empty
                     // piece is skipped and Name1 becomes " Ivan\nPetrov". Only index 0 is added
                     // without a newline, so if the name starts with a space the first word still
                     // gets a newline before it.
                     String[] result = contactName.split(" ");
                     for (int m = result.length, i = 0; m > 0; m--, i++) {
                     	if(!result[i].equals("")&!result[i].equals(" ")) if(i==0) Name1=Name1+result[i];else Name1=Name1+"\n"+result[i];
                     }
                 
                     //Найдем адрес
                     Cursor addrCur = cr.query( 
                             ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, 
                             ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + 
                             " = ?", new String[]{contactId}, null); 
                             // iterate through the cursor results (if any), there should be at 
                             // most one 
                             if(addrCur.getCount()!=0){
                            	 // With several address rows, the last one read wins.
                            	 while (addrCur.moveToNext()) { 
                            		 straddress = addrCur.getString(addrCur.getColumnIndex(
                            				 ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)); 
                            		 if(straddress!=null)straddress=straddress.replaceAll("\n"," "); 
                            		 String strpost = addrCur.getString(addrCur.getColumnIndex(
                            				 ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)); 
                                 } //while
                                 } 
                            		 addrCur.close();
                                   

                     // Ищем заметку
                 
                 String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                 // Limits Data rows to this contact and to the note MIME type; the same pattern is
                 // used for the organization query below.
                 String[] noteWhereParams = new String[]{contactId,
                     ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
                 Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);
                 // Only the first note row is read.
                 if (noteCur.moveToFirst()) {
                    		 strprim = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));                    
                     // ДА ЗАМЕТКА НАЙДЕНА!!!
                 }
                 noteCur.close();
                 
                 // Должность
                 String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                 String[] orgWhereParams = new String[]{contactId, 
                     ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                 Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
                 if (orgCur.moveToFirst()) {
                     orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                     orgDolch = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                 }
                 orgCur.close();
                     
                                                      
                     // Reads every phone row of the contact in order to find which one was dialled
                     // and what type it has.
                     Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
                             new String[]{contactId}, null);
                     while (pCur.moveToNext()) {
                         String phone =
                                 pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));	
     	              	String phonetype = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
     	              	// A missing TYPE is treated as "2", which maps to "mobile" below.
     	              	if(phonetype==null)phonetype="2";
                         // Example: "8 (912) 345-67-89" becomes "89123456789", and the next line
                         // turns it into "+79123456789"; only a leading 8 is replaced.
                         phone = phone.replaceAll("[^0-9,+]",""); 
                         phone = phone.replaceAll("^8", "+7");
                       if( phone.contentEquals(numberContact))
         	              {
         	              	
         		// Type "1" gives home, "2" gives mobile, and any other value gives work; if
         		// several rows match, the last one sets the value.
         		if(phonetype.equals("1")) strphonetype="home";
         		else if(phonetype.equals("2")) strphonetype="mobile"; 
         		else strphonetype="work";
         	              
         	                }
                     } // while (pCur.moveToNext())
                     pCur.close();                   
                                         

             } 
                                     
           
   
	            
	}
}
