package emo.doors;

public class ProxyNode {
}
