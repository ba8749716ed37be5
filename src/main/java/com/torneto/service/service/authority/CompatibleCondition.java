/*
 * Checks whether the terminal feature set from the service's FeatureManager supports one numeric
 * id given at construction. The five passed-in values and the buffer are ignored, so every failure
 * reports the shared sdk_compatible_error text.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.compatibility.Feature;
import com.torneto.service.service.compatibility.FeatureManager;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class CompatibleCondition extends AuthorityCondition {
	
	/**
	 * The starting value 0 is always replaced by the constructor before any check runs.
	 */
	private int featureId = 0;
	
	public CompatibleCondition(int featureId) {
		super(SDKInitializer.getContext().getResources().getIdentifier("sdk_compatible_error", "string", SDKInitializer.getContext().getPackageName()));
		this.featureId = featureId;
	}

	@Override
	public boolean match(UserIdentity userIdentity, UserData userData, ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
		FeatureManager featureManager = Service.getInstance().getFeatureManager();
		Feature feature = featureManager.getTermFeature();
		return feature.isSupport(featureId);
	}

}
