// Stand-in for Vault's API: the stand-in server has no Chat.
package net.milkbowl.vault.chat;

public interface Chat {
}
