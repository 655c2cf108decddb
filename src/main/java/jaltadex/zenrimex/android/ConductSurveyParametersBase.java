package jaltadex.zenrimex.android;

import java.util.concurrent.atomic.AtomicInteger;

import jaltadex.zenrimex.execute_engine.IEngine;

/**
 * Parameters of a survey run, kept by UILogicBase under a unique ticket that viewers
 * are handed as a plain int.
 */
public class ConductSurveyParametersBase {
	private static final AtomicInteger kLastTicket = new AtomicInteger();
	private final int mTicket = kLastTicket.incrementAndGet();

	/**
	 * The engine may be null; it is not kept.
	 */
	public ConductSurveyParametersBase(IEngine inEngine) {
	}

	public int getTicket() {
		return mTicket;
	}
}
