package jaltadex.zenrimex.android;

import java.util.concurrent.atomic.AtomicInteger;

import jaltadex.zenrimex.execute_engine.IEngine;

/**
 * Parameters of a survey run (its engine), kept by UILogicBase under a unique ticket that viewers
 * are handed as a plain int.
 */
public class ConductSurveyParametersBase {
	private static final AtomicInteger sLastTicket = new AtomicInteger();
	private final int mTicket = sLastTicket.incrementAndGet();
	private final IEngine mEngine;

	/** The engine may be null. */
	public ConductSurveyParametersBase(IEngine inEngine) {
		mEngine = inEngine;
	}

	public int getTicket() {
		return mTicket;
	}
}
