/*
 * A flow step that publishes a connection's data and auth token as outputs. With an inline
 * connection it only looks up a credential by alias and emits that credential's HTTP auth token.
 * Otherwise it resolves integration info by connection alias and publishes it. It then copies
 * extended attributes into matching outputs and takes the token from the connection's credential.
 * The names of both alias inputs are themselves read from other inputs.
 */
package com.draritra.process_flow.operation;

import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IIntegrationInfoResolver;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;

import java.util.Map;

public class IntegrationConnectionDataResolverOperation extends Operation {

	protected IntegrationConnectionDataResolverOperation(OpDatum opData, IExecutionContext execContext) {
		super(opData, execContext);
	}

	@Override
	protected void run() throws OpException {
		// Cleared first, so the inline branch always leaves it null.
		output("integration_con_data").value(null);
		OutVal authToken = output("sn_auth_token");
		String authTokenValue = null;
		if (isInlineConnection()) {
			// The credential alias input's name comes from the credential_alias_input_name input.
			Credential cred = IntegrationDataUtil.retrieveCredentialsUsingAlias(input(getCredentialAliasInputName()).value());
			if (cred != null) {
				authTokenValue = cred.getHTTPAuthToken();
			}
		} else {
			IntegrationInfo integrationInfo = this.retrieveIntegrationInfoUsingAlias();
			output("integration_con_data").value(integrationInfo);
			
			Map<String, String> extendedAttributes = integrationInfo.getConnectionInfo().getExtendedAttributes();
			if (extendedAttributes != null && !extendedAttributes.isEmpty()) {
				// Only attributes whose key matches a declared output are copied; the rest are
				// dropped.
				for (String key : extendedAttributes.keySet()) {
					OutVal outVal = output(key);
					if (outVal != null) {
						outVal.value(extendedAttributes.get(key));
					}
				}
			}
			if (integrationInfo.getConnectionInfo().getCredential() != null) {
				authTokenValue = integrationInfo.getConnectionInfo().getCredential().getHTTPAuthToken();
			}
			// Any output still unset is given null, so every output holds a value. This happens
			// only in the alias branch.
			outputs().forEach((k, v) -> {
				if (!v.hasValue()) v.value(null);
			});
		}
		// The token output is optional. When no credential was found, it receives null.
		if (authToken != null) {
			authToken.value(authTokenValue);
		}
	}

	private boolean isInlineConnection() {
		InVal resolverConnectionConfigType = input("connection");
		// Inline only when the connection input's display value is exactly
		// "define_connection_inline".
		if (resolverConnectionConfigType != null && "define_connection_inline".equals(resolverConnectionConfigType.displayValue())) {
			return true;
		}
		return false;
	}
	
	private IntegrationInfo retrieveIntegrationInfoUsingAlias() throws OpException {
		IIntegrationInfoResolver provider = executionContext().getInstance(IIntegrationInfoResolver.class);
		Object connAlias = this.input(getAliasInputName()).value();
		return IntegrationDataUtil.retrieveUsingAlias(provider, connAlias);
	}
	
	
	private String getAliasInputName() {
		return input("connection_alias_input_name").displayValue();
	}
	
	
	private String getCredentialAliasInputName() {
		return input("credential_alias_input_name").displayValue();
	}

	public PAEnvironment getEnvironment() {
		return new PAEnvironment(Environment.ANY);
	}

}
