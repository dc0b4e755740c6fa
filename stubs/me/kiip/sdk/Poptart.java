// Stand-in for the Kiip SDK (me.kiip.sdk.Poptart): not the real library; the reward unit a moment gives.
package me.kiip.sdk;

public class Poptart {
}
