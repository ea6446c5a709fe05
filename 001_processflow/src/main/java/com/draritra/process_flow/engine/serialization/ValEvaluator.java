/*
 * Fills templates with reference values and rewrites encrypted parameters found in text.
 * evalTemplate swaps each indexed token for its reference's text, choosing that text by the target
 * SimpleType. evalIfEncrypted either keeps only the encrypted part of each match or decrypts it
 * through the helper stored in ConverterFactory, and evalMaskedValue hides each match.
 */
package com.draritra.process_flow.engine.serialization;

import com.draritra.process_flow.encryption.IPassword2EncryptionUtil;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.SimpleType;
import com.draritra.process_flow.val.Val;
import com.draritra.process_flow.val.transform.ValTransform;

import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;

public class ValEvaluator {
	public static final String INDEX_REPLACE = "${IND}";

    static final String ENCODED_QUERY_PROTECTION_PATTERN = "\\^";
    static final String ENCODED_QUERY_PROTECTION_REPLACEMENT = "^^";

    public static String evalIfEncrypted(String templateValue, boolean convertToEncrypted) {
    	// Group 1 names the Environment and group 2 is the encrypted text. Each replace rewrites
    	// every copy of the match, and a new matcher is then built on the changed string.
    	if(templateValue.contains("FDIH_P2")) {
			Matcher m = IPassword2EncryptionUtil.ENCRYPTED_PARAM_PATTERN.matcher(templateValue);
			while (m.find()) {
				Environment encryptedEnv = Environment.valueOf(m.group(1));
				String encryptedVal = m.group(2);

				if (convertToEncrypted)
					templateValue = templateValue.replace(m.group(0), encryptedVal);
				else
					templateValue = templateValue.replace(m.group(0),
							ConverterFactory.getPassword2EncryptionUtil().decrypt(encryptedEnv, encryptedVal));
				m = IPassword2EncryptionUtil.ENCRYPTED_PARAM_PATTERN.matcher(templateValue);
			}
    	}
    	return templateValue;
    }

	public static String evalTemplate(String template, List<IOutVal> references) {
		return evalTemplate(template, SimpleType.OPAQUE, references);
	}

	public static String evalTemplate(String template, SimpleType simpleType, List<IOutVal> references) {
		return evalTemplate(template, simpleType, references, "\\{"+INDEX_REPLACE+"\\}");
	}

	public static String evalTemplate(String template, SimpleType simpleType, List<IOutVal> references, String tokenOverride) {
		for( IOutVal ref : references ) {
			// References without a value leave their tokens in place.
			if(ref.hasValue()) {
				int idx = references.indexOf(ref);
				// With the default token, index 2 turns \{${IND}\} into the regex \{2\}, which
				// matches the literal text {2}. indexOf gives the position of the first equal
				// reference.
				String token = tokenOverride.replace(INDEX_REPLACE, Integer.toString(idx));
				String tokenValue = (ref.displayValue() == null) ? "" : ref.displayValue();
				// For encoded queries, CHOICE and DATE Vals use the raw value instead of the
				// display text. DURATION transforms use their encoded-query value when it is
				// non-empty. Then every ^ is doubled, so a^b becomes a^^b.
				if (SimpleType.ENCODED_QUERY.equals(simpleType)) {
					if (ref instanceof Val) {
						SimpleType type = ((Val) ref).hint();
						switch (type) {
							case CHOICE:
							case DATE:
								tokenValue = (ref.value() == null) ? "" : ref.value().toString();
								break;
							default:
								//Do nothing
						}
					}
					else if (ref instanceof ValTransform && StringUtils.isNotEmpty(ref.valueForEncodedQuery()) &&
							SimpleType.DURATION.equals(ref.hint())) {
						tokenValue = ref.valueForEncodedQuery();
					}
					tokenValue = tokenValue.replaceAll(ENCODED_QUERY_PROTECTION_PATTERN, ENCODED_QUERY_PROTECTION_REPLACEMENT);
				}
				else if(SimpleType.DATE.equals(simpleType)){
					tokenValue = (ref.value() == null) ? "" : ref.value().toString();
				}
				// quoteReplacement keeps any $ or backslash in the value as literal text.
				template = template.replaceAll(token, Matcher.quoteReplacement(tokenValue));
			}
		}
		return template;
	}
	
    public static String evalMaskedValue(String templateValue) {
    	if(templateValue.contains("FDIH_P2")) {
			Matcher m = IPassword2EncryptionUtil.ENCRYPTED_PARAM_PATTERN.matcher(templateValue);
			while (m.find()) {
				// Each whole match is replaced with ten asterisks, and the rest of the text stays
				// as it is.
				templateValue = templateValue.replace(m.group(0), "**********");
				m = IPassword2EncryptionUtil.ENCRYPTED_PARAM_PATTERN.matcher(templateValue);
			}
    	}
    	return templateValue;
    }
}
