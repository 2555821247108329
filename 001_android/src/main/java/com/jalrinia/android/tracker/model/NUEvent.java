package com.jalrinia.android.tracker.model;

import com.jalrinia.android.exception.NUUncheckedException;

import java.util.List;

/**
 * This model class represents a user defined event in mobile application.
 *
 */
public class NUEvent{

    /**
     * Name of the NUEvent
     */
    private String eventName;
    /**
     * Associated parameter(s) with event.
     */
    private List<String> parameters;

    /**
     * Constructor.
     *
     * @param eventName
     */
    public NUEvent(String eventName,List<String> parameters) {
        this.eventName = eventName;
        // Goes through the setter so the ten-parameter limit also applies at construction; a
        // longer list throws here.
        this.setParameters(parameters);
    }

    /**
     * @param eventName
     */
    protected NUEvent(String eventName) {
        // Parameters stay null until setParameters is called.
        this.eventName = eventName;
    }

    public String getEventName() {
        return this.eventName;
    }

    public List<String> getParameters() {
        return this.parameters;
    }

    /**
     * Sets parameter(s) for {@link NUEvent}
     * <p/>
     * Note: Number of parameters can not be greater than 10.
     * Otherwise, NUUncheckedException will be thrown.
     *
     * @throws NUUncheckedException
     *            - for more than 10 parameters
     * @param parameters
     *            - list of parameters for {@link NUEvent}
     */
    public void setParameters(List<String> parameters) {
        // A null list is accepted and stored; only a size above 10 is rejected, so exactly 10
        // entries are allowed.
        if (parameters != null && parameters.size() > 10) {
            throw new NUUncheckedException(
                    "Invalid number of parameters, NUEvent supports up to 10 distinct parameters.");
        }
        // The list is stored as given, not copied, so later changes made by the caller show
        // through.
        this.parameters = parameters;
    }
}
