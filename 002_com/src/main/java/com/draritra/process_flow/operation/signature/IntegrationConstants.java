/*
 * Holds shared string names for integration connection data, including inputs that
 * IHttpOperationSignature reuses, such as application, capabilities and use_mid.
 */
package com.draritra.process_flow.operation.signature;

import com.draritra.process_flow.operation.IntegrationConnectionDataResolverOperation;

public interface IntegrationConstants 
{
	String CONNECTION_CONFIGURATION_TYPE = "connection";
	String CONNECTION_ALIAS_INPUT_NAME = "connection_alias_input_name";
	String CREDENTIAL_ALIAS_INPUT_NAME = "credential_alias_input_name";
	String INTEGRATION_DATA = "integration_con_data";
	
	/**
	 * Derived from the resolver operation's fully qualified class name, so moving or renaming that
	 * class changes this value.
	 */
	String CONNECTION_RESOLVER_OP_CLASS = IntegrationConnectionDataResolverOperation.class.getName();

	String CR_STEP = "CR_Step_";
	String EXTENDED_VAR_PREFIX = "attr_";
	
	String DEFINE_CONNECTION_INLINE = "define_connection_inline";

	String HOST = "host";
	
	String CAPABILITIES = "capabilities" ;
	
	String APPLICATION = "application";
	
	String USE_MID = "use_mid";
	
	String AUTH_TOKEN = "sn_auth_token";
		
	String INTEGRATION_METADATA = "integration_metadata";
	
	String RUNTIME_METADATA = "runtime_metadata";
}
