package com.telnerix.android.engine.provider;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM, network and line details that the carrier billing flow needs. A value the device
 * does not know, or that the app may not read, comes back as null.
 */
public class ZongPhoneManager {

	private static final ZongPhoneManager instance = new ZongPhoneManager();

	public static ZongPhoneManager getInstance() {
		return instance;
	}

	public PhoneState getPhoneState(Context ctx) {
		return new PhoneState((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/**
	 * The telephony values, read when asked for.
	 */
	public static class PhoneState {

		private final TelephonyManager tm;

		PhoneState(TelephonyManager tm) {
			this.tm = tm;
		}

		private static String known(String s) {
			return (s == null || s.length() == 0) ? null : s;
		}

		public String getSimIsoCountry() {
			return known(tm.getSimCountryIso());
		}

		/** SIM operator, MCC+MNC. */
		public String getSimOp() {
			return known(tm.getSimOperator());
		}

		public String getNetIsoCountry() {
			return known(tm.getNetworkCountryIso());
		}

		/** Network operator, MCC+MNC. */
		public String getNetOp() {
			return known(tm.getNetworkOperator());
		}

		@SuppressWarnings("deprecation")
		public String getImeaId() {
			try {
				return known(tm.getDeviceId());
			} catch (SecurityException e) {
				return null;
			}
		}

		public String getSimSerial() {
			try {
				return known(tm.getSimSerialNumber());
			} catch (SecurityException e) {
				return null;
			}
		}

		public String getSubsciberId() {
			try {
				return known(tm.getSubscriberId());
			} catch (SecurityException e) {
				return null;
			}
		}

		/**
		 * The line's number in international form (E.164), using the given country (ISO-2) for a
		 * number written in national form.
		 *
		 * @throws SecurityException when the app may not read the number
		 */
		@SuppressWarnings("deprecation")
		public String getMsisdn(String countryIso) {
			String number = known(tm.getLine1Number());
			if (number != null && countryIso != null) {
				String e164 = PhoneNumberUtils.formatNumberToE164(number, countryIso.toUpperCase());
				if (e164 != null) {
					number = e164;
				}
			}
			return number;
		}
	}
}
