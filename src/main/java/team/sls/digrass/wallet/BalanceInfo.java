/*
 * Plain holder for the four balance figures of a getBalance reply. toRecord and loadRecord use the
 * same four key names, so a map made by one loads back unchanged through the other.
 */
package team.sls.digrass.wallet;

import platform.core.data.ParamMap;

public class BalanceInfo {
	public long approvedBalance;
	public long approvedOrderNumber;
	public long balanceToSpend;
	public long lastOrderNumber;

	public ParamMap toRecord() {
		ParamMap record = new ParamMap();
		record.setParam("Approved Balance", approvedBalance);
		record.setParam("Approved Order Number", approvedOrderNumber);
		record.setParam("Balance To Spend", balanceToSpend);
		record.setParam("Last Order Number", lastOrderNumber);
		return record;
	}

	public void loadRecord(ParamMap record) {
		approvedBalance = record.getLongParam("Approved Balance");
		approvedOrderNumber = record.getLongParam("Approved Order Number");
		balanceToSpend = record.getLongParam("Balance To Spend");
		lastOrderNumber = record.getLongParam("Last Order Number");
	}

}
