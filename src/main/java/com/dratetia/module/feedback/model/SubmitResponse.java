package com.dratetia.module.feedback.model;

/**
 * Only the code matters for a submit, and success is code 0.
 */
public class SubmitResponse extends BaseResponse {
}
