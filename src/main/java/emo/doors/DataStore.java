package emo.doors;

public class DataStore {
}
