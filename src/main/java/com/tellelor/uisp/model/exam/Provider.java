package com.tellelor.uisp.model.exam;

/**
 * The provider of a question.
 */
public class Provider {
}
