/*
 * Base class for operations that call an outside system through a connection. run() tags the
 * outbound call with the subclass's request type, calls the subclass's invoke(), and then copies
 * each input's value onto any output with the same name. Integration info is resolved lazily. It
 * is read from the "integration_con_data" input if set; otherwise it is built from the connection
 * inputs through a resolver and stored back there. setRuntimeInfo adds host, connection and
 * credential ids, and payload sizes. Subclasses supply the input names, extra connection inputs,
 * request type, call logic and size rules.
 */
package com.draritra.process_flow.operation;

import com.glide.outbound_tracking.OutboundUsageAnalyticsConstants;
import com.glide.util.IGlideRecord;
import com.glide.util.StringUtil;
import com.draritra.automation_common.integration.creds.Credential;
import com.draritra.core_automation_common.connections.IConnectionInfo;
import com.draritra.process_flow.engine.IExecutionContext;
import com.draritra.process_flow.engine.OpDatum;
import com.draritra.process_flow.engine.Operation;
import com.draritra.process_flow.engine.environment.PAEnvironment;
import com.draritra.process_flow.exception.OpException;
import com.draritra.process_flow.integration.IIntegrationInfoResolver;
import com.draritra.process_flow.integration.IntegrationDataUtil;
import com.draritra.process_flow.integration.IntegrationInfo;
import com.draritra.process_flow.integration.IntegrationMetadata;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.Val;

import java.util.List;
import java.util.Map;

public abstract class IntegrationOperation extends Operation {

    protected IntegrationOperation(OpDatum opData, IExecutionContext processEngine) {
        super(opData, processEngine);
    }

    @Override
    public InVal input(String name) {
        // Every input fetched through this override is flagged as used, whether by subclasses or
        // by the helpers below; a missing input yields null and nothing is flagged.
        InVal inputVal = super.input(name);
        if (inputVal != null) {
            inputVal.setInputUsed();
        }
        return inputVal;
    }

    @Override
    public void run() throws OpException {
        setOutboundInfo(getRequestType().toString());

        invoke();

        // Runs after invoke, so an output sharing a name with an input ends up holding the input's
        // value, replacing anything invoke wrote to it.
        setResolvedOutvals();
    }

    protected void setResolvedOutvals() {
        // Example: input "port" = 5986 with an output "port" gives that output 5986; inputs with
        // no same-named output are skipped.
        inputs().forEach((name, inVal) -> {
            OutVal val = output(name);
            if (val != null) {
                val.value(inVal.value());
            }
        });
    }

    public abstract String getCredentialAliasInputName();

    public PAEnvironment getEnvironment() {
        // May trigger the lazy build in getIntegrationInfo, so a resolver failure surfaces here as
        // a RuntimeException.
        IntegrationInfo integrationInfo = getIntegrationInfo();
        return integrationInfo.getPAEnvironment();
    }

    public String getMidSelectionHash() {
        IntegrationInfo integrationInfo = getIntegrationInfo();
        return integrationInfo.buildMIDSelectionHash();
    }

    protected Credential retrieveCredentials(IConnectionInfo connectionInfo) {
        // Inline connections take credentials from the credential alias input; otherwise the
        // connection alias input is flagged and credentials come from the connection info.
        if (inlineConnection()) {
            Object alias = getCredentialAlias();
            return IntegrationDataUtil.retrieveCredentialsUsingAlias(alias);
        } else {
            // This is to make the connection input processed
            input(getConnectionAliasInputName()).inputUsed();
            return IntegrationDataUtil.retrieveCredentialsUsingConnection(connectionInfo);
        }
    }
    
    protected Object getCredentialAlias() {
        return input(getCredentialAliasInputName()).value();
    }

    public IConnectionInfo retrieveConnectionInfo() {
        return IntegrationDataUtil.buildConnectionInfo(getAdditionalConnectionInputs(), this);
    }

    /**
     * A record yields its sys_id field and anything else is cast to String, so null stays null and
     * other types throw ClassCastException.
     */
    protected String getAliasId(Object connAlias) {
        if(connAlias instanceof IGlideRecord){
            return ((IGlideRecord) connAlias).getValue("sys_id");
        } else {
            return (String) connAlias;
        }
    }

    protected boolean inlineConnection() {
        // Compares the display value, not the raw value; any other display value, including null,
        // selects the connection-record path.
        String connection = input("connection").displayValue();
        if ("define_connection_inline".equals(connection)) {
            return true;
        }
        return false;
    }

    /**
     * Caches the built info in the "integration_con_data" input so later calls in the same
     * operation reuse it; if that input does not exist, the info is rebuilt on every call.
     */
    protected IntegrationInfo getIntegrationInfo() {
    	IntegrationInfo integrationInfo = null;
    	InVal intData = input("integration_con_data");
    	if(intData!=null) {
    		integrationInfo = (IntegrationInfo) intData.value();
    	}
    	
        if (integrationInfo == null) {
            integrationInfo = buildIntegrationInfoFromInlineData();
            if(intData!=null) {
            	intData.value(integrationInfo);
            }
        } 
        
        return integrationInfo;
    }

    private IntegrationInfo buildIntegrationInfoFromInlineData() {
        try {
            IIntegrationInfoResolver provider = executionContext().getInstance(IIntegrationInfoResolver.class);
            IConnectionInfo connInfo = retrieveConnectionInfo();
            return IntegrationDataUtil.retrieveUsingConnection(provider, connInfo);
        } catch (OpException ex) {
            // Rethrown unchecked, with only the message kept, so getters such as getEnvironment
            // need not declare OpException.
            throw new RuntimeException(ex.getMessage());
        }
    }
    
	@Override
	protected void setRuntimeInfo() {
		super.setRuntimeInfo();
		// Integration metadata is added after the base runtime info, using the subclass's payload
		// size rules.
		setIntegrationMetadata();
	}
	
	protected void setIntegrationMetadata() {
		IntegrationMetadata metadata = new IntegrationMetadata();
		// Resolves integration info and fetches credentials again rather than reusing anything
		// from invoke.
		IConnectionInfo connInfo = this.getIntegrationInfo().getConnectionInfo();
		metadata.setHostname(connInfo.getHost());
		metadata.setConnectionSysId(connInfo.getAttribute("sys_id"));
		Credential cred = this.retrieveCredentials(connInfo);
		// A missing credential is recorded as an empty id rather than null.
		metadata.setCredentialSysId(cred == null ? "" : cred.getID());
		metadata.setInputPayloadSize(calculateInputPayloadSize());
		metadata.setOutputPayloadSize(calculateOutputPayloadSize());
		addRuntimeInfo("integration_metadata", metadata);
	}

	/**
	 * Sums the display-value lengths, in characters, of the listed keys, skipping keys that are
	 * absent or whose display value is nil. Example: keys [input_variables, command] with only
	 * command = "Get-Date" present gives 8. A null map or list gives 0.
	 */
	protected long getValuesSize(Map<String, ? extends Val> map, List<String> inputs) {
		long totalSize = 0;
		if(map != null && inputs != null){
			for (String key : inputs) {
				if(map.get(key)!=null && StringUtil.notNil((map.get(key).displayValue()))){
					totalSize += map.get(key).displayValue().length();
				}
			}
		}
		return totalSize;
	}
	
	public abstract String getConnectionAliasInputName();

	
	protected abstract List<String> getAdditionalConnectionInputs();
	
	
	protected abstract OutboundUsageAnalyticsConstants.RequestType getRequestType();
	
	public abstract void invoke() throws OpException;
	
	protected abstract long calculateInputPayloadSize();
	
	protected abstract long calculateOutputPayloadSize();
}
