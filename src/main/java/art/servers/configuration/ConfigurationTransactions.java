/*
 * Settings bound to the "Transactions" section; it declares no fields.
 */
package art.servers.configuration;

public class ConfigurationTransactions
{
}
