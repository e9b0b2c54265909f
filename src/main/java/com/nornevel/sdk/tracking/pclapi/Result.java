package com.nornevel.sdk.tracking.pclapi;

import com.nornevel.sdk.model.GhwResult;

/**
 * What the tracking server answered: the HTTP code and its message.
 */
public class Result extends GhwResult {
}
