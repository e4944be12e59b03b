// off_note_list*.html 共用：OffLineNoteListActivity 的 noteService 交来攻略，点一条打开它
// 没有内容的攻略（既没下载也没在线看过）只提示
function opener(note) {
	return function () {
		if (note.content || note.isDownload == 1) {
			window.noteService.clickOnAndroid(String(note.id));
		} else {
			window.noteService.showMsg();
		}
	};
}
window.onload = function () { window.noteService.getData(); };
