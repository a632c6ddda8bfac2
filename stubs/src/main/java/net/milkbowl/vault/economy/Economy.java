// Stand-in for Vault's API: the stand-in server has no Economy.
package net.milkbowl.vault.economy;

public interface Economy {
}
