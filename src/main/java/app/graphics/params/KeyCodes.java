/*
 * Groups int codes and short arrays of codes as interface constants; several ints share a value,
 * so a switch cannot list two of them as case labels.
 */
package app.graphics.params;

public interface KeyCodes {
	static final int key00 = 100;
	/**
	 * key01, key13, key14 and key22 are all 0, and the pairs key15/key17, key16/key18 and
	 * key05/key19 repeat values too.
	 */
	static final int key01 = 0;
	static final int key02 = 101;
	static final int key03 = 106;
	static final int key04 = 103;
	static final int key05 = 3;
	static final int key06 = 5;
	static final int key07 = 104;
	static final int key08 = 24;
	static final int key09 = 105;
	static final int key10 = 35;
	static final int key11 = 40;
	static final int key12 = 12;
	static final int key13 = 0;
	static final int key14 = 0;
	static final int key15 = 1;
	static final int key16 = 2;
	static final int key17 = 1;
	static final int key18 = 2;
	static final int key19 = 3;
	static final int key20 = 4;
	static final int key21 = 10;
	static final int key22 = 0;
	static final int key23 = 7;
	static final int key24 = 150;
	static final int key25 = 151;
	
	/**
	 * key26 to key32 take each value 0 to 6 once; key33 to key39 run 0 to 6 in order.
	 */
	static final int key26 = 0;
	static final int key27 = 1;
	static final int key28 = 6;
	static final int key29 = 2;
	static final int key30 = 3;
	static final int key31 = 4;
	static final int key32 = 5;
	static final int key33 = 0;
	static final int key34 = 1;
	static final int key35 = 2;
	static final int key36 = 3;
	static final int key37 = 4;
	static final int key38 = 5;
	static final int key39 = 6;
	
	/**
	 * final fixes only the array reference; any code that can see these arrays can still overwrite
	 * their elements.
	 */
	static final short[] keyList00 = {-329, -662, -328, -327, -326, -325, -324, -323, -322, -321, -320, -319, -318, -317, -314, -312, -311, -310,
									  -309, -308, -307, -258, -54, -53, -52, -48, -10, 47, 48, 49, 50, 104, 145, 153, 154, 155, 16046, 16372,
									  16373, 16374, 16375, 16376, 16377, 16378, 16379, 16380, 32735, -622, -620, -624, -625, -621};
	/**
	 * keyList01, 02, 03, 07 and 08 each hold nine entries; keyList09 holds ten.
	 */
	static final short[] keyList01 = {-663, -614, -613, -612, -611, -558, -556, -266, -7};
	static final short[] keyList02 = {205, 200, 199, 201, 196, 197, 198, 202, 193};
	static final short[] keyList03 = {-524, -596, -512, -527, -519, -557, -555, -299, -303};
	static final short[] keyList04 = {203, 206};
	static final short[] keyList05 = {204, 207};
	static final short[] keyList06 = {177, 182};
	static final short[] keyList07 = {-664, -609, -450, -441, -230, -226, -225, -218, -216};
	/**
	 * Only the first two entries differ; the other seven repeat 193, the sole entry of keyList12.
	 */
	static final short[] keyList08 = {210, 209, 193, 193, 193, 193, 193, 193, 193};
	static final short[] keyList09 = {-615, -608, -447, -587, -440, -229, -208, -206, -217, -215};
	static final short[] keyList10 = {112};
	static final short[] keyList11 = {194};
	static final short[] keyList12 = {193};
}
