/*
 * Collects the string keys that name PowerShell action inputs and outputs, together with
 * PowerShell script fragments that are filled in and joined into one remoting script. The
 * fragments depend on one another through shared PowerShell variables: $passwordSecure feeds
 * $credential, $credential feeds $sncSession, and every later fragment uses $sncSession, so they
 * must be emitted in that order.
 */
package com.draritra.process_flow.operation.powershell;

public interface IPowerShellActionConstants {

	public static String CREDENTIAL_ID = "credential_id";
	public static String CONNECTION_ALIAS_ID = "connection_alias";
	public static String CONNECTION_TYPE = "connection_config_type";
	public static String INLINE_CONNECTION_HOST =  "host";
	

	public static String WORKFLOW = "workflow";
	public static String ORCHESTRATION = "orchestration";
    
    public static String COMMAND = "command";
    public static String CREDENTIAL_ALIAS = "credential_alias";
    public static String CREDENTIAL_ALIAS_ID = "credential_alias_id";
    
    public static String DEFINE_CONNECTION_INLINE = "define_connection_inline";
    public static String USE_CONNECTION_ALIAS = "use_connection_alias";
    
    public static String INLINE_SCRIPT = "inline_script";
    public static String INPUT_VARIABLES = "input_variables";
    public static String MID_SCRIPT_FILE = "MIDScriptFile";
    public static String MID_SERVER_SCRIPT_FILE = "mid_server_script_file";
    public static String SCRIPT_PATH = "script_path";
    public static String SCRIPT_TYPE = "script_type";
    
    public static String UNRESTRICTED = "unrestricted";
    
    public static String REMOTING_TYPE = "remoting_type";
    public static String MODULES_TO_IMPORT = "modules_to_import";
    public static String REMOTE_NAME_PREFIX = "remote_name_prefix";
    public static String PORT = "port";
    public static String SSL = "ssl";        
       
    /**
     * Matches one parenthesised group whose contents may hold at most one further level of
     * parentheses: "(a(b)c)" matches whole, but "(a(b(c)))" cannot match from its first
     * parenthesis, and find() would return the inner "(b(c))" instead.
     */
    public static String REGEX_NESTED_PARENTHESIS = "\\(([^()]*|\\([^()]*\\))*\\)";
    
    public static String RUN_ON_MID = "run_on_mid";
    public static String EXPLICIT_REMOTING = "explicit_remoting";
    public static String IMPLICIT_REMOTING = "implicit_remoting";
    public static String IMPLICIT_SCRIPT_FILE_NAME = "implicitCmd.ps1";
    public static String EXPLICIT_SCRIPT_FILE_NAME = "explicitCmd.ps1";
    public static String SCCM_CONFIGURATION = " Microsoft.PowerShell32";
    public static String EXCHANGE_CONFIGURATION = "Microsoft.Exchange";
    /**
     * From here on the values are java.text.MessageFormat patterns: {0} and {1} are argument slots
     * and a quoted '{' or '}' yields a literal brace.
     */
    public static String EXCHANGE_URI = "http://{0}/powershell";
    /**
     * Builds $passwordSecure from the plain-text password in {0}, and CREATE_CREDENTIAL reads that
     * variable, so this fragment has to come first.
     */
    public static String SECURE_PASSWORD = "$passwordSecure = convertto-securestring -string {0} -asplaintext -force\n";
    public static String CREATE_CREDENTIAL = "$credential = new-object -typename System.Management.Automation.PSCredential -argumentlist {0}, $passwordSecure\n";
    /**
     * The four session variants differ only by adding -Port {1} and/or -UseSSL, and each assigns
     * the $sncSession that the import and invoke fragments need.
     */
    public static String CREATE_SESSION = "$sncSession = New-PSSession -ComputerName {0} -Credential $credential\n";
    public static String CREATE_SESSION_PORT =  "$sncSession = New-PSSession -ComputerName {0} -Port {1} -Credential $credential\n";
    public static String CREATE_SESSION_SSL =  "$sncSession = New-PSSession -ComputerName {0} -UseSSL -Credential $credential\n";
    public static String CREATE_SESSION_SSL_PORT =  "$sncSession = New-PSSession -ComputerName {0} -Port {1} -UseSSL -Credential $credential\n";
    public static String RETURN_SESSION_OBJ = "return $sncSession\n";
    public static String IMPORT_MODULES = "Import-Module -PSSession $sncSession -Name {0} -DisableNameChecking \n"; 
    /**
     * Runs {0} as a script block in the remote session; the _WITH_ARGS forms append -ArgumentList
     * {1}, and the SCRIPT forms pass a file path instead of inline code.
     */
    public static String INVOKE_CMD = "Invoke-Command -Session $sncSession -ScriptBlock '{' {0} '}'";
    public static String INVOKE_CMD_WITH_ARGS = "Invoke-Command -Session $sncSession -ScriptBlock '{' {0} '}' -ArgumentList {1}";
    public static String INVOKE_SCRIPT_CMD = "Invoke-Command -Session $sncSession -FilePath {0}";
    public static String INVOKE_SCRIPT_CMD_WITH_ARGS = "Invoke-Command -Session $sncSession -FilePath {0} -ArgumentList {1}";
    public static String IMPORT_MODULES_PREFIXED = "Import-Module -PSSession $sncSession -Name {0} -Prefix {1} -DisableNameChecking\n";
    /**
     * Imports every module the remote session lists as available, and -ErrorAction
     * SilentlyContinue lets the script go on if one of them fails to import.
     */
    public static String IMPORT_ALL_MODULES = "Import-Module -ModuleInfo (Get-Module -PSSession $sncSession -ListAvailable) -ErrorAction SilentlyContinue\n";
    public static String IMPORT_ALL_MODULES_PREFIXED = "Import-Module -ModuleInfo (Get-Module -PSSession $sncSession -ListAvailable) -Prefix {0} -ErrorAction SilentlyContinue\n";
    /**
     * Wraps the assembled script in {0} so that Remove-PSSession runs in the finally block even
     * when the script fails.
     */
    public static String ADD_SCRIPT_IN_TRY_FINALLY_BLOCK = "try '{'\n {0} \n'}' finally '{'\nRemove-PSSession $sncSession\n'}'";
    public static String ERROR_MESSAGE = "error_message";
    public static String ERROR_CODE = "windows_error_code";
}
