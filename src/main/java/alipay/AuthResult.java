/*
 * Breaks the raw map from an Alipay authorisation into fields, then splits the result string to
 * pick out two of its entries. A null map, a missing key or a missing entry leaves the matching
 * field null; nothing is thrown.
 */
package alipay;

import java.util.Map;

/**
 * The map Alipay's AuthTask.authV2 answers: resultStatus, memo, and result, whose "&"-joined
 * fields hold result_code ("200" is authorised) and auth_code. removeBrackets strips the quotes
 * around those fields' values.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        // Example: result success="true"&result_code="200"&auth_code="abc" with removeBrackets
        // gives resultCode 200 and authCode abc. Pieces without '=' are skipped. Only the first
        // '=' splits a piece, so a value may itself contain '='.
        for (String field : result.split("&")) {
            int eq = field.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = field.substring(eq + 1);
            // The length check stops a lone quote from counting as both the opening and the
            // closing quote, which would make substring(1, 0) throw.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Keys match on the start of the whole piece, so a repeated key later in the string
            // overwrites the earlier value.
            if (field.startsWith("result_code=")) {
                resultCode = value;
            } else if (field.startsWith("auth_code=")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
