/*
 * Collects an action name and up to ten positional parameter strings through chained setters, then
 * builds an NUEvent. Each withXxxParameter call overwrites one fixed slot and returns the same
 * builder. Both build methods reject a name that StringUtil.isEmpty reports as empty, but only the
 * no-argument build URL-encodes the name and assembles the slots into the list.
 */
package com.jalrinia.android.tracker.model;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class NUEventBuilder {


    /**
     * One field per slot; a slot that is never set stays null and is still passed on as a null
     * list entry.
     */
    private String firstParameter;
    private String secondParameter;
    private String thirdParameter;
    private String fourthParameter;
    private String fifthParameter;
    private String sixthParameter;
    private String seventhParameter;
    private String eightParameter;
    private String ninthParameter;
    private String tenthParameter;
    private String actionName;

    public NUEventBuilder(String actionName) {
        this.actionName = actionName;
    }

    public NUEventBuilder withFirstParameter(String firstParameter) {
        this.firstParameter = firstParameter;
        return this;
    }

    public NUEventBuilder withSecondParameter(String secondParameter) {
        this.secondParameter = secondParameter;
        return this;
    }

    public NUEventBuilder withThirdParameter(String thirdParameter) {
        this.thirdParameter = thirdParameter;
        return this;
    }

    public NUEventBuilder withFourthParameter(String fourthParameter) {
        this.fourthParameter = fourthParameter;
        return this;
    }

    public NUEventBuilder withFifthParameter(String fifthParameter) {
        this.fifthParameter = fifthParameter;
        return this;
    }

    public NUEventBuilder withSixthParameter(String sixthParameter) {
        this.sixthParameter = sixthParameter;
        return this;
    }

    public NUEventBuilder withSeventhParameter(String seventhParameter) {
        this.seventhParameter = seventhParameter;
        return this;
    }

    public NUEventBuilder withEightParameter(String eightParameter) {
        this.eightParameter = eightParameter;
        return this;
    }

    public NUEventBuilder withNinthParameter(String ninthParameter) {
        this.ninthParameter = ninthParameter;
        return this;
    }

    public NUEventBuilder withTenthParameter(String tenthParameter) {
        this.tenthParameter = tenthParameter;
        return this;
    }

    /**
     * Uses the caller's list instead of the slots and passes the name on unencoded; the ten-item
     * limit is checked in NUEvent's constructor.
     */
    public NUEvent build(final List<String> parameters) {
        if (StringUtil.isEmpty(actionName)) {
            throw new NUUncheckedException("NUEvent Name must be defined!");
        }
        return new NUEvent(actionName, parameters);
    }

    public NUEvent build() {
        if (StringUtil.isEmpty(actionName)) {
            throw new NUUncheckedException("NUEvent Name must be defined!");
        }
        // The list always has ten entries in slot order, so nulls hold their positions: setting
        // only the first and third slots gives a, null, c, then seven nulls. Ten entries stay
        // within NUEvent's limit.
        final List<String> parameters = Arrays.asList(
                firstParameter,
                secondParameter,
                thirdParameter,
                fourthParameter,
                fifthParameter,
                sixthParameter,
                seventhParameter,
                eightParameter,
                ninthParameter,
                tenthParameter
        );
        return new NUEvent(StringUtil.toURLEncodedString(actionName), parameters);
    }
}
