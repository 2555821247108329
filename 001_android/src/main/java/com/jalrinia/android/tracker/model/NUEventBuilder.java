package com.jalrinia.android.tracker.model;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.util.StringUtil;

import java.util.Arrays;
import java.util.List;

/**
 * This class helps to create user defined {@link NUEvent}s by providing
 * chainable setters.
 * Usage example: new NUEventBuilder("EventPlaylistName").
 * withFirstParameter("param 1" - playlist name).build();
 *
 */
public class NUEventBuilder {

	/**
	 * Event Name
	 */
	private String actionName;
	/* User friendly parameter names for NUEvent */
	private String firstParameter;
	/**
	 * Unset parameters stay null but keep their slot, so build() always produces exactly ten
	 * entries in fixed positions.
	 */
	private String secondParameter;
	private String thirdParameter;
	private String fourthParameter;
	private String fifthParameter;
	private String sixthParameter;
	private String seventhParameter;
	private String eightParameter;
	private String ninthParameter;
	private String tenthParameter;

	/**
	 * Constructor.
	 *
	 * @param actionName
	 *            - Name of Event
	 */
	public NUEventBuilder(String actionName) {
		// The name is not checked here; an empty name fails only when build is called.
		this.actionName = actionName;
	}

	/**
	 * Sets first user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withFirstParameter(String param) {
		// Calling a setter again overwrites the earlier value, and passing null clears the slot.
		this.firstParameter = param;
		return this;
	}

	/**
	 * Sets second user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withSecondParameter(String param) {
		this.secondParameter = param;
		return this;
	}

	/**
	 * Sets third user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withThirdParameter(String param) {
		this.thirdParameter = param;
		return this;
	}

	/**
	 * Sets fourth user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withFourthParameter(String param) {
		this.fourthParameter = param;
		return this;
	}

	/**
	 * Sets fifth user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withFifthParameter(String param) {
		this.fifthParameter = param;
		return this;
	}

	/**
	 * Sets sixth user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withSixthParameter(String param) {
		this.sixthParameter = param;
		return this;
	}

	/**
	 * Sets seventh user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withSeventhParameter(String param) {
		this.seventhParameter = param;
		return this;
	}

	/**
	 * Sets eighth user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withEightParameter(String param) {
		this.eightParameter = param;
		return this;
	}

	/**
	 * Sets ninth user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withNinthParameter(String param) {
		this.ninthParameter = param;
		return this;
	}

	/**
	 * Sets tenth user defined parameter for {@link NUEvent}.
	 *
	 * @param param
	 *            - parameter
	 * @return {@link NUEventBuilder}
	 */
	public NUEventBuilder withTenthParameter(String param) {
		this.tenthParameter = param;
		return this;
	}

	/**
	 * Builds{@link NUEvent}.
	 *
	 * @throws NUUncheckedException
	 *             - if action name is not defined
	 * @param params
	 *            - holds whole enumerated parameters for {@link NUEvent}
	 * @return {@link NUEvent}
	 */
	public NUEvent build(List<String> params) {
		// Only the name is checked; params pass straight through, so null is allowed and the
		// ten-item limit is enforced by NUEvent.
		if (StringUtil.isEmpty(actionName)) {
			throw new NUUncheckedException("NUEvent Name must be defined!");
		}
		return new NUEvent(actionName, params);
	}

	/**
	 * Builds{@link NUEvent}.
	 *
	 * @throws NUUncheckedException
	 *             - if action name is not defined
	 * @return {@link NUEvent}
	 */
	public NUEvent build() {
		if (StringUtil.isEmpty(actionName)) {
			throw new NUUncheckedException("NUEvent Name must be defined!");
		}

		// Arrays.asList gives a fixed-size list that keeps nulls for unset slots, so its size is
		// always 10 and within NUEvent's limit.
		List<String> params = Arrays.asList(firstParameter, secondParameter, thirdParameter, fourthParameter,
				fifthParameter, sixthParameter, seventhParameter, eightParameter, ninthParameter, tenthParameter);

		// The name is URL-encoded only on this path; the overload that takes params passes it
		// unchanged.
		return new NUEvent(StringUtil.toURLEncodedString(actionName), params);
	}

}
