/*
 * Builds one bordered UI block per word group on a shared pane: a label, a file-choosing button, a
 * float/fixed choice and a path field. Blocks stack vertically, and Init must set the top offset
 * before the first block is made. Static counters track how many blocks exist and how many have
 * had a file chosen; ObjAddFlg turns true when these match. The folder of the first chosen file
 * becomes the shared base path, also passed to NamingAssistant.
 */
package application;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public class WordGroupClass {
	private TextField WordText = new TextField();
	private ComboBox<String> WordCmb = new ComboBox<String>();
	private boolean Decided = false;		// このワード群のファイルが決定済みか
	private static String BasePath = "";
	private static boolean ObjAddFlg;
	/**
	 * Each constructor replaces this with its pane; new blocks are added to it.
	 */
	private static Pane Back = new Pane();
	private static double Ypos;
	/**
	 * Gives each block its 1-based number and row; nothing shown decrements it.
	 */
	private static int Num = 0;				// staticだが、加算されていくのでよし
	private static int DecideNum = 0;		// ワード群個数分が決定されると真とする為
	
	// コンストラクタ
	WordGroupClass(Pane pPane){
		// Incremented before Set, so the first block is labelled 1 and sits at Ypos.
		Num++;
		Back = pPane;
		// A new block has no file yet, so all groups are no longer complete.
		ObjAddFlg = false;
		Set();
	}
	
	// 初期化
	public static void Init(double dYpos){
		Ypos = dYpos;
	}
	
	// 表示部などの設定
	private void Set(){
		// ワードの表示設定
		Pane Gnd = new Pane();	// ワードを囲む
		Gnd.setPrefSize(390,69);
		Gnd.setLayoutX(5);
		// Blocks are 75 px apart and 69 px tall, so the third block sits at Ypos + 150.
		Gnd.setLayoutY(Ypos + (Num - 1) * 75);
		Gnd.setStyle("-fx-border-color:#000000;-fx-border-width:2pt;");
		
		Label WordTitle = new Label("ワード群"+Num);
		
		WordText.setPromptText("ワードファイルパス");
		
		Button WordBtn = new Button("ワードファイル選択");
		EventHandler<ActionEvent> WordBtnClicked = 
			    new EventHandler<ActionEvent>() {
			        public void handle(ActionEvent e) {
			            if (e.getEventType() == ActionEvent.ACTION) {
			                onWordClicked(e);
			            }
			        }
			    }; 
	    WordBtn.setOnAction(WordBtnClicked);
	    
	    // 位置固定指示の選択肢
	    ObservableList<String> data =
	            FXCollections.observableArrayList( 
	                "浮動","固定" 
	                );
		WordCmb.setItems(data);
		WordCmb.setValue("浮動");
		WordCmb.setPromptText("位置固定指示");
		
		WordTitle.setLayoutX(9);
		WordTitle.setLayoutY(8);
		WordTitle.setStyle("-fx-font-size:13pt;-fx-text-fill:#FF0000;");
		WordBtn.setLayoutX(100);
		WordBtn.setLayoutY(7);
		WordCmb.setLayoutX(220);
		WordCmb.setLayoutY(7);
		WordText.setPrefWidth(372);
		WordText.setLayoutX(9);
		WordText.setLayoutY(37);
		
		Gnd.getChildren().add(WordTitle);
		Gnd.getChildren().add(WordBtn);
		Gnd.getChildren().add(WordCmb);
		Gnd.getChildren().add(WordText);
		
		Back.getChildren().add(Gnd);
		
	}
	
	// ワード群ファイル選択ボタンをクリックした時の処理
    private void onWordClicked(ActionEvent event) {
    	Window ownerWindow = null;
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("ワードファイル選択");
		fileChooser.getExtensionFilters().add(
        		new FileChooser.ExtensionFilter("すべてのファイル","*.*")
            );
		// 既に基本パスが設定されていれば、初期ディレクトリとして表示
        if(BasePath.isEmpty()) {
        		// 基本パスがない場合の処理（まずカレントディレクトリを載せる）
        		fileChooser.setInitialDirectory(new File(System.getProperty("user.dir")));
        }else {
        		// Later dialogs open in the folder of the first chosen file.
        		fileChooser.setInitialDirectory(new File(BasePath));
        }
        File file = fileChooser.showOpenDialog(ownerWindow);
        // ファイルを選んでもらえた場合
        if (file != null) {
        		// テキストボックスへファイルパスを設定
        		WordText.setText(file.getPath());
        		
        		// 基本パスの設定（最後のセパレータ以降のファイル名を取り除く）
        		if(BasePath.isEmpty()) {
        			// Drops the file name, so /home/u/words/a.txt gives /home/u/words; this runs
        			// only while no base path is set.
        			BasePath = file.getPath();
        			String StrSepa = System.getProperty("file.separator");
        			int separatorIndex = BasePath.lastIndexOf(StrSepa);
        			BasePath = BasePath.substring(0,separatorIndex);
        			// Windows(絶対パス)の場合は、セパレータを２つ重ねる
        			String StrOS = System.getProperty("os.name").toUpperCase();
        			if(StrOS.contains("WINDOWS")){
        				// For example, C:\w becomes C:\\w.
        				BasePath = BasePath.replace(StrSepa, StrSepa+StrSepa);
        			}
        			NamingAssistant.SetBasePath(BasePath);		// スタティックに基本パスを流す
        		}
        		// Counts the groups that have got a file, each group once. The flag turns true when
        		// this count equals the number of groups created.
        		if(!Decided) {
        			Decided = true;
        			DecideNum++;
        		}
        		// Num counts every block made, so adding a block after all were chosen keeps this
        		// false until the new block also gets a file.
        		if(DecideNum == Num){
        			ObjAddFlg = true;
        		}
        }
    }
        
	// 結合指示を戻す
	public String GetInstruction(){
		// Returns the label text "浮動" or "固定"; the caller must turn it into the 0/1 digit.
		return WordCmb.getValue();
	}
	// ワードファイルのパスを戻す
	public String GetWordFilePath(){
		// The field can also be edited by hand, so this may not be a chosen file.
		return WordText.getText();
	}
	
	// オブジェクトを加えたか否かを戻す
	public static boolean GetObjAddFlg(){
		return ObjAddFlg;
	}
	
	// Static基本パスを決定する
	public static void SetBasePath(String str){
		// A non-empty value also stops the first chosen file from replacing it.
		BasePath = str;
	}
}
