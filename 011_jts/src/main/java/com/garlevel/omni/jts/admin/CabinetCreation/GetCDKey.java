package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;

/**
 * Turns the CD key as it is typed (the hexadecimal text of the encrypted key) into the key text
 * GetNoOfUsersLic reads. A key that does not decrypt gives "", which every count refuses.
 */
public class GetCDKey
{
	public static String decryptCDKey(String cdKey)
	{
		try {
			return JTSSecurity.decode(EncodeImage.decodeImageData(cdKey), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
