/*
 * Exercises ValEvaluator's template filling and its password2 token handling, and
 * ConverterFactory's lookup of inbound converters. The password2 test puts a fake
 * IPassword2EncryptionUtil into the static ConverterFactory slot and restores the previous one in
 * finally, because that slot is shared across the JVM. The converter test registers Money and Euro
 * converters in the same static factory, and those registrations stay in place afterwards.
 */
package com.draritra.process_flow.engine.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritra.process_flow.encryption.IPassword2EncryptionUtil;
import com.draritra.process_flow.model.Environment;
import com.draritra.process_flow.val.IOutVal;
import com.draritra.process_flow.val.InVal;
import com.draritra.process_flow.val.OutVal;
import com.draritra.process_flow.val.SimpleType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Template filling, password2 tokens and converter lookup.
 */
public class ValEvaluatorTest {

    @Test
    public void fillsTemplateTokensByReferenceIndex() {
        // The second reference has no value, so its token {1} is left in the output as written.
        // The other values contain ^, $ and \ to show that they are inserted literally.
        List<IOutVal> refs = Arrays.asList(new OutVal("a^b"), new OutVal(), new OutVal("$1\\"));
        assertEquals("a^b {1} $1\\", ValEvaluator.evalTemplate("{0} {1} {2}", refs));
        // With SimpleType.ENCODED_QUERY each ^ in a filled value is doubled, so a^b becomes a^^b,
        // while $ and \ stay as they are.
        assertEquals("a^^b {1} $1\\", ValEvaluator.evalTemplate("{0} {1} {2}", SimpleType.ENCODED_QUERY, refs));
    }

    @Test
    public void replacesEveryPassword2TokenByItsTextItsDecryptionOrAMask() {
        IPassword2EncryptionUtil installed = ConverterFactory.getPassword2EncryptionUtil();
        // The fake decrypt puts the environment in front of the text, so each expected result
        // shows which Environment its token named.
        ConverterFactory.setPassword2EncryptionUtil(new IPassword2EncryptionUtil() {
            public String encrypt(Environment env, String value) {
                return value;
            }

            public String decrypt(Environment env, String value) {
                return env + "/" + value;
            }
        });
        try {
            String text = "a=FDIH_P2[GLIDE]{1} b=FDIH_P2[MID]{2} c=FDIH_P2[GLIDE]{1}";
            // With true each token becomes its bare inner text; with false it becomes the fake
            // decryption of that text. The repeated GLIDE token is replaced in both places.
            assertEquals("a=1 b=2 c=1", ValEvaluator.evalIfEncrypted(text, true));
            assertEquals("a=GLIDE/1 b=MID/2 c=GLIDE/1", ValEvaluator.evalIfEncrypted(text, false));
            // Masking replaces each whole token with ten asterisks, whatever its inner text.
            assertEquals("a=********** b=********** c=**********", ValEvaluator.evalMaskedValue(text));
            InVal value = new InVal(text);
            // An InVal built from the text gives the bare text through value() and the decrypted
            // text through decryptedValue().
            assertEquals("a=1 b=2 c=1", value.value());
            assertEquals("a=GLIDE/1 b=MID/2 c=GLIDE/1", value.decryptedValue());
        } finally {
            ConverterFactory.setPassword2EncryptionUtil(installed);
        }
    }

    /** A value kept as cents. */
    static class Money {
        final int fCents;

        Money(int cents) {
            fCents = cents;
        }
    }

    /** A kind of money with no converter of its own until the test gives it one. */
    static class Euro extends Money {
        Euro(int cents) {
            super(cents);
        }
    }

    /** Stores money as its cents. */
    public static class MoneyConverter implements IValConverter<Money> {
        @Override
        public Object value(Money money) {
            // This is what rawValue returns for an InVal holding money, e.g. 250 for new
            // Euro(250).
            return money.fCents;
        }

        @Override
        public String displayValue(Money money) {
            return money.fCents + " cents";
        }
    }

    @Test
    public void looksConvertersUpByClassThenBySupertype() {
        // Only Money has a converter here, so a Euro value finds it through its supertype:
        // rawValue is 250 and displayValue is 250 cents.
        ConverterFactory.registerInboundConverter(Money.class, MoneyConverter.class);
        InVal euro = new InVal(new Euro(250));
        assertEquals(250, euro.rawValue());
        assertEquals("250 cents", euro.displayValue());
        // A null class falls back to an IdentityConverter.
        assertTrue(ConverterFactory.getInboundConverterFor(null) instanceof IdentityConverter);
        // Once Euro has a converter of its own, it wins over the Money one, so the raw value stays
        // the Euro object.
        ConverterFactory.registerInboundConverter(Euro.class, IdentityConverterOfEuro.class);
        assertTrue(new InVal(new Euro(1)).rawValue() instanceof Euro);
    }

    /** Keeps a Euro as it is. */
    public static class IdentityConverterOfEuro extends IdentityConverter<Euro> {
    }
}
