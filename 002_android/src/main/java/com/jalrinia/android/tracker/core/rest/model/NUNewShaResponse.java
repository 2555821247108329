/*
 * A TaskResponse that wraps a sha string given at construction; it always reports success and
 * never carries an error message.
 */
package com.jalrinia.android.tracker.core.rest.model;

import com.jalrinia.android.infrastructure.TaskResponse;

public class NUNewShaResponse implements TaskResponse {
    private String sha;

    public NUNewShaResponse(String sha) {
        this.sha = sha;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    public String getSha() {
        return sha;
    }
}
