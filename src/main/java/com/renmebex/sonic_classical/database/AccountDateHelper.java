package com.renmebex.sonic_classical.database;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AccountDateHelper {

	/**
	 * Returns the text "NOT FOUND" rather than null when there is no matching account.
	 */
	public String getAccountEmail(Context context) {
		String email = "NOT FOUND";
		AccountManager manager = AccountManager.get(context);
		Account account = findGoogleAccount(manager, context);
		if (account == null) {
			return email;
		}

		email = account.name;
		return email;
	}

	/**
	 * Attempts to find a Google account on device
	 * 
	 * @param manager
	 *            : the account manager used to query for accounts
	 * @param context
	 *            : not used
	 * @return <code> Account </code> : the first Google account if one exists,
	 *         null otherwise
	 */
	private static Account findGoogleAccount(AccountManager manager,
			Context context) {
		Account account = null;
		Account[] accounts = manager.getAccountsByType("com.google");

		// When there are several accounts, the order getAccountsByType returns decides which one
		// is used.
		if (accounts.length > 0) {
			account = accounts[0];

			return account;
		} else {
			return null;
		}
	}

	/**
	 * @param string
	 *            : date string in "dd/MM/yyyy" to be parsed
	 * @return
	 * @throws ParseException
	 */
	public Calendar parseDate(String string) throws ParseException {
		// SimpleDateFormat is lenient by default, so day 32 rolls into the next month instead of
		// failing. Parsing uses the device time zone and locale.
		Date date = new SimpleDateFormat("dd/MM/yyyy").parse(string);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	public String getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		// Uses the same pattern as parseDate, so its output parses back.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String currentDate = sdf.format(cal.getTime());
		return currentDate;
	}
}
