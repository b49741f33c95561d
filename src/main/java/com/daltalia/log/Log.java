package com.daltalia.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Log {

	/**
	 * Every call goes to the one logger "hannong" with an empty message, except the two-string
	 * e, which logs its text; the Throwable overloads attach the stack trace.
	 */
	private static Logger Log = LoggerFactory.getLogger("hannong");

	public static void d(String string, Throwable t) {
		Log.debug("", t);
	}

	public static final void error(Throwable t) {
		e("error", t);
	}

	public static void e(String string, Throwable t) {
		Log.error("", t);
	}

	public static void e(String msg, String string) {
		Log.error("{}", string);
	}

	public static void i(String string, Throwable t) {
		Log.info("", t);
	}

	public static void w(String string, Throwable t) {
		Log.warn("", t);
	}
}
