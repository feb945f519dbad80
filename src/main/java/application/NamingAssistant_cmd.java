/*
 * Builds name candidates by joining one line from each word file, with the word groups taken in
 * every order the position-fixing digits allow, and writes to the result file only those
 * candidates whose web search page contains every judge word. Exec reads Config.txt (search URL,
 * wait per character, then judge words) and parses the digits. It then fills GroupPerm through
 * make_perm, loads all word files into WordData and opens the output. Then combination walks each
 * allowed order and calls CheckSearch for each full candidate. The helpers read the fields Exec
 * sets, so they depend on that order of steps.
 */
package application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

// メインクラス モジュール
public class NamingAssistant_cmd {
	// 属性の設定
	private static String SoftPath = "";	// ソフトのパス
	
	// フィールドの設定
	private int[] instruction;				// 結合ワード群の位置固定指示
	/**
	 * Each filled row lists group indices in output order; only the first GroupPermCnt rows are
	 * valid, since the array is sized for all n! orders but fixed positions reject some.
	 */
	private int[][] GroupPerm;				// ワード群の順列
	private int GroupPermCnt;				// ワード群の順列の数カウンタ
	private String SearchURL;				// キーワード検索エンジンのURL
	private String[][] WordData;			// ワードファイルのデータ配列
	private ArrayList<String> JudgeWord = new ArrayList<String>();		// WEB検索において、名称候補が含まれていれば有効とするキーワード
	private BufferedReader bfin;			// ファイル入力用
	/**
	 * The wait before each search is this value times the candidate length.
	 */
	private long msPerChar = 0;				// 1文字あたりの待ち時間ミリ秒
	private PrintWriter bfout;				// ファイル出力用
	/**
	 * Kept as a field so the FileNotFoundException handler can tell which word file failed to
	 * open.
	 */
	private int psa;						// ワードファイルの添え字
	/**
	 * Stays 0 until Config.txt has been read, which lets the error handler blame Config.txt.
	 */
	private int GroupNum;					// ワードファイルリストの数
	private long NameNum = 0;				// 名前候補の数
	
	// コンストラクタ
	NamingAssistant_cmd(String sp){
		SoftPath = sp;
	}
	
	// 機能 機能関数 ここから ----------------------------------------------------------
	public String Exec(String[] args) {
		// 変数の初期化
    	NameNum = 0;
    	// Reset on every call so judge words and counts from an earlier Exec on the same instance
    	// do not add up.
    	JudgeWord.clear();
    	GroupNum = 0;
    	String ret = "";
    	
    	// バージョン表示
    	System.out.println("\nNamingAssistant Version 1.1\n"
    					+ "Copyright(C)2016 Taro Sample\n"
    					+ "taro.sample@mail.example\n");
    	// 四つ以上のコマンド引数がある場合（コマンド引数は　0:結果保存ファイル名 1:結合ワード群位置固定指示　2～:結合するワード群データファイル名　なので）
    	// 　それ以外の場合は使い方を表示して終了する
    	if(args.length > 3) {
    		try {
	    			int cl = 0;
		    		String tempStr;
		    		
		    		// 初期設定ファイルからデータを得る
		    		bfin = new BufferedReader(new FileReader(SoftPath + "Config.txt", StandardCharsets.UTF_8));
		    		while((tempStr = bfin.readLine()) != null) {
		    			if(cl == 0) {
		    				SearchURL = tempStr;
		    			}else if(cl == 1){
		    				// A non-numeric second line throws NumberFormatException, which is
		    				// handled below.
		    				msPerChar = Long.parseLong(tempStr);
		    			}else{
		    				JudgeWord.add(tempStr);
		    			}
		    			cl++;
		    		}
		    		bfin.close();
		    		
					// args[0] is the output and args[1] the digits, so the rest are word files;
					// for example, 5 arguments give 3 groups.
					GroupNum = args.length - 2;
		    		
		    		instruction = new int[GroupNum];			// 結合ワード群数分の要素を持つ位置固定指示リストの作成
		    		
		    		// 引数の位置固定指示の解釈
		    		for(int i=0;i<GroupNum;i++)
		    		{
		    			// One character per group, so "100" with 3 groups fixes group 0 in first
		    			// place; a non-digit throws NumberFormatException, and a string shorter
		    			// than GroupNum throws an exception caught by the generic handler.
		    			instruction[i] = Integer.parseInt(args[1].substring(i,i+1));
		    		}
		    		
		    		// 順列数を計算し、順列を保存する二元配列を作成
		    		int tempGroupPermNum = gpnum(GroupNum);
		    		// make_perm writes the next accepted order into this row index, so the count
		    		// must start at zero.
		    		GroupPermCnt =0;
		    		GroupPerm = new int[tempGroupPermNum][GroupNum];
		    		
					// 順列の作成
		    		make_perm(0,new int[GroupNum],new boolean[GroupNum]);
		    		
		    		// 単語を読込み、配列に格納
					WordData = new String[GroupNum][];
					ArrayList<String> tempData = new ArrayList<String>();
					for(psa=0;psa<GroupNum;psa++) {
						tempData.clear();
						// ファイルを読み込む
						bfin = new BufferedReader(new FileReader(args[2+psa], StandardCharsets.UTF_8));
						while((tempStr = bfin.readLine()) != null) {
							tempData.add(tempStr);	// データをリストに追加
						}
						WordData[psa] = new String[tempData.size()];
						for(int j=0;j<tempData.size();j++) {		// リストから配列に格納
							WordData[psa][j] = tempData.get(j);
						}
						bfin.close();
					}
		    		
		    		// Opened only after every word file is read, so psa == GroupNum in the handler
		    		// means the output file failed.
		    		bfout = new PrintWriter(new BufferedWriter(new FileWriter(args[0], StandardCharsets.UTF_8)));
		    		
		    		// 順列の順に、組合せをつくりながらファイルに保存
		    		for(int i=0;i<GroupPermCnt;i++) {		// 順列の数だけ、処理を繰り返す
		    				// Each allowed order starts with an empty prefix at position 0.
		    				combination("", i, 0);
		    		}
		    		
		    		// 出力(名前候補の総数)
					bfout.println("\n名前候補の総数は"+NameNum+"個です。");
					bfout.close();
					System.out.println("保存した名前候補の総数は"+NameNum+"個です。");
					ret = "保存した名前候補の総数は"+NameNum+"個です。";
					
    		} catch (FileNotFoundException e) {
    			// 初期設定ファイルで失敗した場合はConfig.txt、ワードファイル読込後に失敗した場合は結果保存ファイルが対象
    			String missing = (GroupNum == 0) ? SoftPath + "Config.txt" : (psa < GroupNum) ? args[2+psa] : args[0];
    			// Trace: GroupNum 0 means Config.txt; otherwise psa below GroupNum points at the
    			// word file being read; otherwise the output file.
    			System.out.println("ファイル "+missing+" が見つかりません。");
    			ret = "ファイル "+missing+" が見つかりません。";
    		} catch (NumberFormatException e) {
    			// Raised by the wait value in Config.txt or by a non-digit in the position-fixing
    			// argument.
    			System.out.println("数値が不適切です。");
    			ret = "数値が不適切です。";
    		} catch (Exception e){
    			System.out.println("不具合発生");
    			ret = "不具合発生";
    		}
    	}else{
	    		// Shown when fewer than four arguments are given, and the same text is returned as
	    		// the result.
	    		System.out.println("引数は\n"
							+ " 第一引数:結果保存ファイル名(パスを含む)\n"
							+ " 第二引数:連結ワード群位置固定指示(0=浮動,1=固定)\n"
    						+ " 第三引数:連結ワード群１ファイル名(パスを含む)\n"
    						+ " 第四引数:連結ワード群２ファイル名(パスを含む)\n"
    						+ "    :    :               :                    \n"
    						+ " 第Ｎ引数:連結ワード群Ｎ－２ファイル名(パスを含む)\n"
    						+ "です。\n\n"
    						+"[注意]扱えるファイルの文字コードはUTF8のみです。\n");
	    		ret = "引数は\n"
							+ " 第一引数:結果保存ファイル名(パスを含む)\n"
							+ " 第二引数:連結ワード群位置固定指示(0=浮動,1=固定)\n"
    						+ " 第三引数:連結ワード群１ファイル名(パスを含む)\n"
    						+ " 第四引数:連結ワード群２ファイル名(パスを含む)\n"
    						+ "    :    :               :                    \n"
    						+ " 第Ｎ引数:連結ワード群Ｎ－２ファイル名(パスを含む)\n"
    						+ "です。\n\n"
    						+"[注意]扱えるファイルの文字コードはUTF8のみです。\n";
    	}
    	
    	return ret;
    }
	// 機能　機能関数　ここまで ------------------------------------------------------------------
	
	// 順列を組み立てる関数(指示通りに組む)
	private void make_perm(int n,int[] perm,boolean[] flag){
		// A complete order is kept only if each position with a positive digit holds its own group
		// index; with digits {1,0,0}, the orders [0,1,2] and [0,2,1] pass and GroupPermCnt becomes
		// 2.
		if (n==perm.length) {
			// 順列の完成
			boolean f = true;
			for(int x=0;x<perm.length;x++){
				// 指示とあえば
				if(instruction[x] <= 0){
					// A rejected order may leave part of this row written, but the count does not
					// advance, so the next accepted order overwrites it.
					GroupPerm[GroupPermCnt][x] = perm[x];
				}else if(perm[x] == x){
					GroupPerm[GroupPermCnt][x] = perm[x];
				}else{
					f = false;
					break;
				}
			}
			if(f == true){
				GroupPermCnt++;
			}
			return;
		}else{
			// Backtracking: flag marks indices already used in this prefix and is cleared after
			// the call, so later branches can use the index again.
			for (int i=0;i<perm.length;i++){
				if (flag[i]) continue; 
			    perm[n]=i;
				flag[i]=true;
				make_perm(n+1,perm,flag);
				flag[i]=false;
			}
		}
		return;
	}
	
	// 順列の数を計算する関数
	private int gpnum(int n){
		// n! by repeated multiplication; n = 0 gives 1.
		int ret = 1;
		for(int i=n;i>0;i--){
			ret *= i;
		}
		return ret;
	}
	
	// 組み合わせ作成関数
	private void combination(String CurrentWord,int permIndex,int position) {
		String WriteWord;
		String RelayWord;
		
		// At the last group, each full candidate is checked; before that, each word extends the
		// prefix and recursion moves on. Files of 2 and 3 lines give 6 candidates per order, and
		// an empty file gives none.
		if(position == GroupNum -1) {		// 現在処理中の位置が最後のワード群の場合
				for(int z=0;z<WordData[GroupPerm[permIndex][position]].length;z++) {
					WriteWord = CurrentWord + WordData[GroupPerm[permIndex][position]][z];
					// 検索結果に判定ワードが全て含まれるか確認
					if(CheckSearch(WriteWord)) {
						// 出力
						bfout.println(WriteWord);
						// Counts written candidates only, not those searched.
						NameNum++;
					}
				}
		}else {		// 最後のワード群以外の場合
				for(int y=0;y<WordData[GroupPerm[permIndex][position]].length;y++) {
					RelayWord =  CurrentWord + WordData[GroupPerm[permIndex][position]][y];
					combination(RelayWord, permIndex, position+1);		// 次の語処理位置に進み、語処理を中継する
				}
		}
	}
	
	// 検索エンジンの結果に判定ワードが全て含まれるかを調べる関数
	private boolean CheckSearch(String word) {
		String tempStr;
		String AlltempStr = "";
		boolean ret = true;			// 帰り値を真で初期化
		
		try {
			// For example, 100 ms per character and a 4-character word wait 400 ms; an interrupt
			// just ends the wait early.
			Thread.sleep(msPerChar*word.length());		// ミリ秒待機する
		} catch (InterruptedException e) {}
		
		try {
		        // The encoded candidate is appended directly, so the configured URL must end
		        // exactly where the query value goes.
		        URL url = new URL(SearchURL + URLEncoder.encode(word, StandardCharsets.UTF_8));	// 空白や記号、日本語もそのまま検索されるよう符号化する
		        URLConnection connection = url.openConnection();
		        connection.setDoInput(true);
		        InputStream inStream = connection.getInputStream();
		        bfin = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));
		        while ((tempStr = bfin.readLine()) != null) {
		        		// Lines are joined with no separator, so a judge word can match across a
		        		// line break.
		        		AlltempStr += tempStr;	// HTMLソースを読み込み
		        }
		        bfin.close();
		        // Every judge word must appear; with no judge words configured, every candidate
		        // passes.
		        for (int i=0;i<JudgeWord.size();i++){
			        if(!AlltempStr.contains(JudgeWord.get(i))){
			        	ret = false;			// 該当するワードが無かった場合は偽を返す
			        	return ret;
			        }
		        }
		}catch (Exception e) {
	        // Any failure to connect or read rejects this candidate and prints the message once
	        // per candidate; the run goes on.
	        ret = false;
	        System.out.println("検索エンジンのキーワード検索URLに不備があります。");
		}
		
		return ret;
	}
}
