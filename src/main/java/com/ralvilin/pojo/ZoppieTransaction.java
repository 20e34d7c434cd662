package com.ralvilin.pojo;

/**
 * A transaction of the rewards wallet. MyZoppiesFragment only declares a list of these and reads
 * its transactions straight from the JSON, so the class has no members.
 */
public class ZoppieTransaction {
}
