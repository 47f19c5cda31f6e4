/*
 * Finds the device account of type coa.visitor.account whose name matches the current session
 * user, ignoring case. It then reads that account's cached coa.token auth token; getAuthToken
 * relies on findVisitorAccount to get the account.
 */
package auth;

import app.util.SessionManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountHelper {

    public static Account findVisitorAccount(Context context) {
        Account account = null;
        String userName = SessionManager.getInstance().getCurrentUser().getName();
        // A session user with no name yields null without querying AccountManager.
        if (userName != null) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("coa.visitor.account");
            for (Account acc : accounts) {
                // Only the first case-insensitive match is returned, even if several accounts
                // match.
                if (userName.equalsIgnoreCase(acc.name)) {
                    account = acc;
                    break;
                }
            }
        }
        return account;
    }

    public static String getAuthToken(Context context) {
        String result = null;
        Account account = findVisitorAccount(context);
        if (account != null) {
            AccountManager accountManager = AccountManager.get(context);
            // peekAuthToken returns only an already cached token, so the result can be null
            // without any prompt.
            result = accountManager.peekAuthToken(account, "coa.token");
        }
        return result;
    }

}
