package com.pritavex.utilities.export;

import android.os.Bundle;

/**
 * Carries the background result with its parameters, so onPostExecute can still reach the context.
 */
public final class ExportResultHolder {

	final Bundle result;
	final ExportParameterHolder parameterHolder;

	public ExportResultHolder(Bundle result, ExportParameterHolder parameterHolder) {
		this.result = result;
		this.parameterHolder = parameterHolder;
	}
}
