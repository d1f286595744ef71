/*
 * Holds a phone number and SMS text as process-wide static strings, both starting empty.
 */
package mag.com.net.auto_btheadset;

public class SMSData {

	public static String phonenumber = "";
	public static  String strTextSMS = "";

}
