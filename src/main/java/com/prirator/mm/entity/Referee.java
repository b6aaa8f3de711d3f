/*
 * Carries one referrer id in a public field, with no accessors.
 */
package com.prirator.mm.entity;

public class Referee {
	//推荐人ID
	public String refereeId;
}
