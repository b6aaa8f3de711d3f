/*
 * Models a list of patient cards: CardResult only wraps the list in body, while Card carries each
 * card's fields as strings and derives display and lookup values from them. getCardNoOrPatientId,
 * getCardPre and getCardAft pick which identifier to return by comparing cardNoType with the codes
 * of the Type enum, and toString builds its label from the first of these. selectedFlag is the one
 * boolean field, changed only through setSelectedFlag, while flag strings such as verifyFlag are
 * compared against "1".
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 求医记录：卡列表
 */

public class CardResult implements Serializable
{
    private static final long serialVersionUID = -7187876470675178048L;

    /**
     * 卡列表
     */
    private ArrayList<Card> body = new ArrayList<Card>();

    public ArrayList<Card> getBody()
    {
        return body;
    }

    /**
     * Stores the given list as is, null included, so getBody returns exactly what was set last.
     */
    public void setBody(ArrayList<Card> body)
    {
        this.body = body;
    }

    public static class Card implements Serializable
    {
        private static final long serialVersionUID = 4180168530503777980L;

        /**
         * All three flag constants hold "1"; each is meant for a different field, as
         * openVerifyDialog shows by comparing openSiFlag with IS_YI_BAO_CARD and verifyFlag with
         * NEED_VERIFY_CODE.
         */
        public static final String NEED_VERIFY_CODE= "1";
        public static final String IS_YI_BAO_CARD= "1";
        public static final String IS_ONLINE_PAY_ENABLED= "1";

        /**
         * 住院病例号
         */
        private String blh = "";
        
        /**
         * 卡名称
         */
        private String cardName = "";
        
        /**
         * 卡号
         */
        private String cardNo = "";
        
        /**
         * 卡类型：1 医保卡；0 就诊卡；5009 病历卡
         */
        private String cardNoType = "";
        
        /**
         * 是否开通医保
         */
        private String openSiFlag = "";
        
        /**
         * 病人Id
         */
        private String patientId = "";
        
        /**
         * 是否是医保卡
         */
        private String siFlag = "";
    
        /**
         * 是否需要验证码
         */
        private String verifyFlag = "";
        
        /**
         * 选中标识
         */
        private boolean selectedFlag = false;
        
        /**
         * 是否为默认卡
         */
        private String isDefault = "";
        
        /**
         * 是否可手工编辑
         * 卡类型=就诊卡 且 canInput=1 ，卡号可编辑
         * 卡类型=病案号，卡号不可编辑，对应的搜索条件是patientId，而不是cardNo
         */
        private String canInput = "1";
        
        /**
         * 0 和 1,卡号前，或卡号后
         */
        private String rangeValue = "";
        
        /**
         * 卡号类型
         */
        public static enum Type{
        	/**
        	 * Each constant pairs with the cardNoType code in parentheses; 其他 uses "" and is also
        	 * what toType returns when nothing matches.
        	 */
        	医保卡("1"),
        	医疗卡("0"),
        	病例号("5009"),
        	其他("");
        	
        	String type = "";
        	
        	Type(String type)
        	{
        		this.type = type;
        	}
        	
			public String getType()
            {
	            return type;
            }
        	
        	/**
        	 * Scans the constants in declaration order and returns the first whose code equals the
        	 * argument; a null or unknown code such as "7" falls through to 其他, and "" reaches 其他
        	 * by direct match.
        	 */
        	public static Type toType(String type)
        	{
        		for(Type t : Type.values())
        		{
        			if(t.getType().equals(type))
        			{
        				return t;
        			}
        		}
        		return 其他;
        	}
        	
        }

        public Card()
		{
		}

        public Card(String cardNo)
        {
            this.cardNo = cardNo;
        }
        
        /**
         * Leaves cardName, siFlag, blh, isDefault and rangeValue at "", canInput at "1" and
         * selectedFlag false.
         */
        public Card(String patientId, String cardNo, String cardNoType, String openSiFlag, String verifyFlag)
        {
            this.patientId = patientId;
            this.cardNo = cardNo;
            this.cardNoType = cardNoType;
            this.openSiFlag = openSiFlag;
            this.verifyFlag = verifyFlag;
        }
        
		/**
		 * isSelectedFlag and getSelectedFlag both read the same field.
		 */
		public boolean isSelectedFlag()
        {
            return selectedFlag;
        }

		public boolean getSelectedFlag()
		{
		    return selectedFlag;
		}
		
        public void setSelectedFlag(boolean selectedFlag)
        {
            this.selectedFlag = selectedFlag;
        }
		
		public String getBlh()
        {
            return blh;
        }

        public void setBlh(String blh)
        {
            this.blh = blh;
        }

        public String getCardName()
        {
            return cardName;
        }

        public void setCardName(String cardName)
        {
            this.cardName = cardName;
        }

        public String getCardNo()
        {
            return cardNo;
        }

        /**
         * Cards of type 病例号 ("5009") are looked up by patientId instead of cardNo; every other
         * type, including an unset "" type, returns cardNo. Example: cardNoType "5009" and
         * patientId "P1" give "P1".
         */
        public String getCardNoOrPatientId()
        {
            return Type.病例号.getType().equals(cardNoType) ? patientId : cardNo;
        }
        
        /**
         * Returns cardNo only for a 医保卡 card whose rangeValue is "0", otherwise "".
         */
        public String getCardPre()
        {
        	return Type.医保卡.getType().equals(cardNoType) && rangeValue.equals("0") ? cardNo : "";
        }
        
        /**
         * Same test as getCardPre with "1", so at most one of the two is non-empty; rangeValue
         * starts as "", so both return "" until setRangeValue is called.
         */
        public String getCardAft()
        {
        	return Type.医保卡.getType().equals(cardNoType) && rangeValue.equals("1") ? cardNo : "";
        }
        
        public void setCardNo(String cardNo)
        {
            this.cardNo = cardNo;
        }

        public String getCardNoType()
        {
            return cardNoType;
        }

        public void setCardNoType(String cardNoType)
        {
            this.cardNoType = cardNoType;
        }

        public String getOpenSiFlag()
        {
            return openSiFlag;
        }

        public void setOpenSiFlag(String openSiFlag)
        {
            this.openSiFlag = openSiFlag;
        }

        public String getPatientId()
        {
            return patientId;
        }

        public void setPatientId(String patientId)
        {
            this.patientId = patientId;
        }

        public String getSiFlag()
        {
            return siFlag;
        }

        public void setSiFlag(String siFlag)
        {
            this.siFlag = siFlag;
        }

        public String getVerifyFlag()
        {
            return verifyFlag;
        }

        public void setVerifyFlag(String verifyFlag)
        {
            this.verifyFlag = verifyFlag;
        }

        public String getIsDefault()
        {
            return isDefault;
        }

        public void setIsDefault(String isDefault)
        {
            this.isDefault = isDefault;
        }

		/**
		 * Gives true only when isDefault is exactly "1"; "", "0" or "true" all give false.
		 */
		public boolean isDefault()
        {
			return !isDefault.equals("0") && isDefault.equals("1");
        }

		public String getCanInput()
        {
            return canInput;
        }

        public void setCanInput(String canInput)
        {
            this.canInput = canInput;
        }
        
        /**
         * canInput starts as "1", so a card counts as editable until another value is set.
         */
        public boolean isCanInput()
        {
    		return canInput.equals("1");
        }
        
		public void setRangeValue(String rangeValue)
		{
			this.rangeValue = rangeValue;
		}		

		/**
		 * Example: cardNoType "0", cardNo "123" and cardName "Card" give "123(Card)"; for type
		 * "5009" patientId takes the number's place.
		 */
		@Override
		public String toString()
		{
			return getCardNoOrPatientId() + "(" + cardName +")";
		}
		
        /**
         * Requires a non-null card; returns true only when both openSiFlag and verifyFlag equal
         * "1".
         */
        public static boolean openVerifyDialog(Card card)
        {
            return card.getOpenSiFlag().equals(IS_YI_BAO_CARD) && card.getVerifyFlag().equals(NEED_VERIFY_CODE);
        }
    }
}
