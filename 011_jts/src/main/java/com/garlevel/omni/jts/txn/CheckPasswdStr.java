package com.garlevel.omni.jts.txn;

public class CheckPasswdStr {
	
	private String passwdStr;
	private int passwdLen;	
	
	public CheckPasswdStr(String passwdStr) {
		this.passwdStr = passwdStr;
	}
	
	
	/**
	 * Returns 0 if valid, else -50210 if null, -50211 if 7 chars or fewer, -50212 without both
	 * letter and digit, -50213 with adjacent equal chars; first failing rule wins.
	 */
	public int checkPasswordStrength(){
		return checkPasswordStrength(8, 0);
	}

	/**
	 * As checkPasswordStrength(), with the cabinet's minimum length (-50211 below it) and minimum
	 * count of special characters, i.e. neither letter nor digit (-50212 below it).
	 */
	public int checkPasswordStrength(int minLength, int minSpecialChars){
		boolean hasAlphabet = false;
		int specialChars = 0;
		boolean hasNumeral = false;
		boolean hasRepeatedCharacter = false;
		int i;
		
		if((passwdStr == null))
			return -50210;
		// Also stores the length the loops below rely on.
		if( (this.passwdLen = passwdStr.length()) < minLength )
			return -50211;
		
		char[] charArr = new char[this.passwdLen];
		charArr = passwdStr.toCharArray();
		
		for(i = this.passwdLen;i > 0; --i){
			if( Character.isLetter(charArr[i - 1]) )
				hasAlphabet = true;
			if( Character.isDigit(charArr[i - 1]) )
				hasNumeral = true;			
			else if( !Character.isLetter(charArr[i - 1]) )
				specialChars++;
		}
		
		if(!hasAlphabet || !hasNumeral || specialChars < minSpecialChars)
			return -50212;
		
		// adjacent identical characters are rejected
		for(i = this.passwdLen;i > 1; --i){
			if( charArr[i - 1] == charArr[(i - 1) - 1] )
				hasRepeatedCharacter = true;			
		}
		
		if(hasRepeatedCharacter)
			return -50213;
		
		return 0;
	}

}
