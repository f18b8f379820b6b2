/*
 * Carries one card's payment details as plain strings. It is passed to openTabReservation and
 * payTab or wrapped by toa_popaymentinfo. Nothing is validated or converted: each setter stores
 * what it gets, including null, and each getter returns it unchanged.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public class toa_paymentinfo {
	/**
	 * These six fields are package-private and have no accessors in this class, so only code in
	 * this package can set or read them; the other six have a getter and setter each.
	 */
	String		_pszTr1;
	String		_pszTr2;
	String		_pszCVV2;
	String		_pszPhone;
	String		_pszEmail;
	String		_pszAddress;
	private String		_pszAddAmt;
	private String		_pszPAN;
	private String		_pszExpMo;
	private String		_pszExpYe;
	private String		_pszEmbossedName;
	private String		_pszZip;

	public String getAddAmount()
	{
		return _pszAddAmt;
	}
	public void setAddAmount(String pszAddAmt)
	{
		_pszAddAmt = pszAddAmt;
	}
	public void setPAN(String _pszPAN) { this._pszPAN = _pszPAN; }
	public String getPAN() { return _pszPAN;	}

	public void setExpMo(String _pszExpMo) { this._pszExpMo = _pszExpMo;	}
	public String getExpMo() { return _pszExpMo; }

	public void setExpYe(String _pszExpYe) { this._pszExpYe = _pszExpYe; }
	public String getExpYe() { return _pszExpYe; }

	public void setEmbossedName(String _pszEmbossedName) { this._pszEmbossedName = _pszEmbossedName; }
	public String getEmbossedName() { return _pszEmbossedName; }

    public void setZip(String _pszZip) { this._pszZip = _pszZip; }
    public String getZip() { return _pszZip; }

}
