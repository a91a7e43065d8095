package com.quanovo.app.makevoice.ui;

/**
 * Post state
 */
enum PostState {
	
	/**
	 * The default state
	 */
	IDLE(0),
	
	/**
	 * Sending it to server
	 */
	SENDING(1),
	
	/**
	 * Sent
	 */
	SENT(2),
	
	/**
	 * Failed to send
	 */
	FAILED(3),
	/**
	 * This semicolon ends the constant list so fields and methods can follow.
	 */
	;
	
	/**
	 * Create state with given value
	 * @param v
	 * 		Value of state
	 */
	private PostState(int v) {
		this.value = v;
	}
	
	/**
	 * @return
	 * 		The state value
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * State value
	 */
	private int value;
}
