/*
 * Holds the game's fixed Indonesian display strings as static members, set up once when the class
 * is first initialized. The static block fills the two array fields helpTips and storyTexts, and
 * the other fields take their values from their own initializers. currentIndex and currentText are
 * plain mutable fields that any class can read or overwrite.
 */
package unnamed;

public final class GameText {
	/**
	 * Index 0 reads music on and index 1 music off; the array reference is final, but its elements
	 * can still be replaced.
	 */
	public static final String musicOptions[] = { "Musik Nyala", "Musik Mati" };

	/**
	 * All four are declared in one statement and none is final, so any code can swap in other text
	 * at runtime.
	 */
	public static String noDataMessage = "Tidak ada data",
			newGameWarning = "Game baru akan menghapus file simpanan!",
			returnToMenuPrompt = "Kembali ke menu utama?",
			purchaseTipText = "Tip untuk teks untuk poin penagihan yang dibeli";

	/**
	 * Public and non-final, starting at 0; nothing here limits its range.
	 */
	public static int currentIndex = 0;

	public static String currentText = "";

	/**
	 * Both stay null until the static block below runs, and that happens during class
	 * initialization, before another class can read them.
	 */
	public static String helpTips[],
			storyTexts[];

	static {
	    // Built here but never read
	    String yesOrNo[] = { "Ya", "TIDAK" };
	    String controlsHelp[] = { "Tombol 4, 6 untuk bergerak ke kiri dan kanan.",
	                "Tombol 2 untuk melompat, tekan dua kali untuk melompat dua kali.",
	                "Tombol 1 dan 3 melompat ke arah diagonal.", "Tombol 5 serangan normal",
	                "Tombol 8 untuk jongkok dan tombol 2 untuk berdiri.", "Tombol 7 untuk mengubah jenis senjata",
	                "Tombol 9 melepaskan serangan sihir.",
	                "Tombol # mengeluarkan jurus Awakening Ultimate untuk menyerang musuh.",
	                "Tekan 0 untuk membuka minimap dan melihat misi utama saat ini.",
	                "Tombol * menggunakan obat penambah darah." };

	    // The ten entries read as two-line pairs, with the first line at an even index; index 7 is
	    // empty because the double-jump hint at index 6 needs only one line.
	    helpTips = new String[] { "Tekan tombol 0", "Kamu dapat melihat peta mini", "Lengkapi senjata dengan permata yang kuat",
	                "Dapat meningkatkan kemampuan senjata", "Tekan tombol 9", "Dapat melepaskan serangan skill",
	                "Lompatan ganda memungkinkan Kamu melompat lebih tinggi", "", "Kunci iblis bisa membuka pintu iblis",
	                "Di balik Gerbang Iblis menanti penjelajahanmu" };
	    // Five story paragraphs in reading order; the last one speaks to the player about the skip
	    // control.
	    storyTexts = new String[] { "Monster yang lahir dari api penyucian dengan ceroboh menghancurkan dunia manusia. Kekuatan manusia yang sedikit tidak mampu melawan iblis. Untuk waktu yang lama, manusia menjadi makanan iblis kegelapan, dan seluruh dunia manusia berada dalam bahaya. Namun pada saat yang misterius, sebuah organisasi bernama Nightwish tiba-tiba muncul di dunia. Mereka dapat mencapai kontrak dengan dunia gelap dan menggunakan kekuatan dunia gelap untuk melawan iblis hitam di api penyucian. Seluruh organisasi memiliki 49 divisi panggilan. ditugaskan ke 49 wilayah di seluruh dunia, bertanggung jawab untuk menjaga perdamaian di dunia manusia. Meski begitu, manusia tidak mempercayai Nightwish, karena prajuritnya juga berasal dari kegelapan. Kekuatan yang melampaui iblis ini membuat manusia semakin ketakutan, namun sebagai perbandingan, itu jauh lebih baik daripada menjadi makanan iblis, jadi keseluruhan dunia. roda waktu bergerak perlahan dalam keadaan yang tampak damai...",
	    "Dimana tempat tinggalnya? Tidak ada jawaban pasti mengenai hal ini. Namun, semua orang yakin dan takut akan keberadaannya - Raja Iblis: \"Krichavskoi\".",
	    "Namun, karena alasan yang tidak diketahui, Raja Iblis meninggal.",
	    "Dengan kematian raja agung yang telah lama menguasai dunia iblis, kegelapan dari ruang lain menyerbu dunia iblis dan meluas ke seluruh negeri dalam sekejap. Kesempatan ini memungkinkan banyak ambisi yang telah ditekan di bawah pemerintahan Krichavs to Para iblis yang kuat datang ke garis depan satu demi satu, dan dunia iblis mengantarkan dunia yang kacau di mana para pahlawan terpecah.",
	    "Tunggu, biarkan aku menyelesaikannya. Jangan klik lewati di pojok kanan bawah. Terima kasih semuanya. Biarkan aku menyelesaikan kalimat terakhir dengan penuh semangat: Jadi putra Raja Iblis kita, Laharl, memulai debutnya dengan tujuan menjadi Raja Iblis terkuat..." };
	}
}
