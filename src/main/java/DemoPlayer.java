/**
 * Plays scripted cutscenes by replaying a table of steps, one step check per runScript call,
 * against the player, NPC and enemy objects held in GameCanvas. startDemo or resetDemo sets
 * running, demoId and stepIndex. After that, each runScript call reads the row
 * script[demoId][stepIndex], splits it into groups of four ints, and dispatches each group by
 * actor type: to the inline player and NPC code, to runEnemyAction or to runSimpleAction. It then
 * steps the player, enemies and NPCs once. Only the first group of a row can move stepIndex on,
 * and the waitCount frame counter is shared by every timed action. When stepIndex reaches the last
 * row the demo stops: demo 0 hands over to demo 1, demo 1 switches the game into play, and
 * loadDemoData uses demoId to choose where the enemy table comes from.
 */
public final class DemoPlayer {
    /**
     * Stage numbers per demo. resetDemo copies demoStages[0] into GameCanvas.stage, and startDemo
     * does not read this array. It has one entry, so only index 0 is valid.
     */
    private static int[] demoStages = new int[]{0};
    /**
     * Frame counter for the timed actions: player, NPC and enemy idle, simple hold, and enemy
     * actions 21 and 23. Only the first group of a row increments it, and it is cleared when a
     * wait ends. Many untimed actions also reset it to 0, so a wait that follows them counts from
     * zero.
     */
    private static int waitCount = 0;
    /**
     * Dialog text, one entry per dialog index. runSimpleAction action 1 reaches an entry through
     * dialogIds and passes it whole to GameCanvas.startDialog. Some entries contain \f characters,
     * and this class does not split them. There are 20 entries, matching the 20 rows of dialogIds,
     * so a new entry is reachable only through a new dialogIds row.
     */
    private static String[] dialogLines = new String[]{
            "99\uff08\u53e3\u54e8\u58f0\uff09\u3002\u3002\u3002\u3002\u3002\u3002\u8bf4\u8bdd\u58f0\uff1a\u201c\u4eca\u5929\u5929\u6c14\u4e0d\u9519\uff0c\u633a\u98ce\u548c\u65e5\u4e3d\u7684\uff0c\u8001\u725b\u6211\u6ca1\u4e8b\u51fa\u6765\u6652\u4e2a\u61d2\u3002\u201d\uff08\u54fc\u5c0f\u66f2\uff09\u3002\u3002\u3002\u3002\u3002\u3002",
            "99\u725b\u9b54\u738b\uff1a\u54c7\uff0c\uff08\u8001\u725b\u63c9\u4e86\u63c9\u773c\u775b\uff09\u81ea\u8a00\u81ea\u8bed\u9053\uff0c\u6211\u6ca1\u770b\u9519\u5427\uff0c\u4e16\u95f4\u7adf\u6709\u5982\u6b64\u8c8c\u7f8e\u5973\u5b50\uff0c\u8001\u725b\u6211\u771f\u662f\u5927\u9971\u773c\u798f\uff0c\u5929\u8d50\u5982\u6b64\u826f\u673a\uff0c\u6211\u8001\u725b\u5e94\u4e0a\u53bb\u8c03\u4f83\u4e00\u4e0b\uff0c\u7f13\u89e3\u8fd9\u538b\u6291\u7684\u751f\u6d3b\u3002\f99\u725b\u9b54\u738b\uff1aHI\u6562\u95ee\u8fd9\u4f4d\u59d1\u5a18\uff0c\u5728\u725b\u5934\u5c71\u4e0b\u505a\u4ec0\u4e48\uff1f\u8ff7\u8def\u4e86\u5417\uff1f\u8fd8\u662f\u5728\u7b49\u4eba\u5462\uff1f\u6709\u9700\u8981\u5e2e\u5fd9\u7684\u5417\uff1f\f99\u4ed9\u5973\uff1a\u5974\u5bb6\u542c\u8bf4\u4e16\u95f4\u7684\u4e07\u5343\u666f\u8272\u5341\u5206\u8ff7\u4eba\uff0c\u7279\u5730\u4e0b\u51e1\u6765\u6b23\u8d4f\u4e00\u756a\uff0c\u5c0f\u5973\u5b50\u53ea\u60f3\u4e00\u4e2a\u4eba\u770b\u770b\u7f8e\u4e3d\u98ce\u666f\u3002\f99\u725b\u9b54\u738b\uff1a\u8fd9\u4e48\u7f8e\u7684\u666f\u8272\u4e00\u4e2a\u4eba\u6b23\u8d4f\u591a\u65e0\u804a\uff0c\u4e0d\u5982\u6211\u6765\u966a\u4f60\uff0c\u6e38\u5386\u4e00\u756a\uff0c\u505a\u4f60\u7684\u5411\u5bfc\uff0c\u4e24\u4e2a\u4eba\u591a\u900d\u9065\u81ea\u5728\uff08\u5f80\u524d\u9760\uff09\u3002\f99\u4ed9\u5973\uff1a\u4f60\u522b\u8fc7\u6765\u3002\u4f60\u9760\u8fc7\u6765\u5e72\u4ec0\u4e48\uff01\u8d77\u5148\u770b\u89c1\u4f60\u5c31\u77e5\u9053\u4f60\u5c45\u5fc3\u4e0d\u826f\uff0c\u4f60\u4e0d\u77e5\u9053\u6211\u662f\u8c01\u5417\uff1f\u4e8f\u6211\u8fd8\u5c0a\u79f0\u4f60\u4e00\u58f0\u5927\u54e5\uff0c\u4f60\u5728\u8fc7\u6765\u6211\u5c31\u558a\u4eba\u4e86\u3002\u3002\u3002\u6551\u547d\u554a\uff08\u6cb3\u4e1c\u72ee\u543c\uff09\u3002\f99\u725b\u9b54\u738b\uff1a\u5c0f\u59d1\u5a18\uff0c\u4e0d\u8981\u4e71\u53eb\uff0c\u4f60\u8fd8\u53eb\uff0c\u542c\u542c\u6211\u7684\u201c\u58ee\u725b\u568e\u53eb\u201d.",
            "99\u725b\u9b54\u738b\uff1a\u563f\u563f\u563f\uff0c\u8d81\u73b0\u5728\u6ca1\u4eba\u6211\u7684\u6293\u7d27\u5e26\u56de\u5bb6\u505a\u538b\u5be8\u592b\u4eba\u8fc7\u51e0\u5e74\u751f\u4e00\u7a9d\u5c0f\u725b\u51fa\u6765\uff0c\u771f\u662f\u8273\u798f\u4e0d\u6d45\u554a\u3002\u3002\u3002\u3002\u3002\u3002",
            "99\u674e\u9756\uff1a\u5927\u80c6\u725b\u9b54\u738b\uff0c\u4f60\u60f3\u505a\u4ec0\u4e48\uff0c\uff1f\f99\u725b\u9b54\u738b\uff1a\u6211X \u662f\u6258\u5854\u5929\u738b\u674e\u9756\u8fd9\u4e0b\u51fa\u4e8b\u4e86\u3002\u88ab\u6293\u4e86\u4e2a\u73b0\u884c\uff0c\u8fd9\u8981\u88ab\u9001\u4e0a\u5929\u5ead\u6cd5\u9662\uff0c\u975e\u5b9a\u6211\u4e2aXX\u7f6a\u4e0d\u53ef\u3002\u4e0d\u597d\u6211\u8dd1\u3002\u3002\u3002\f99\u674e\u9756\uff1a\u5f80\u54ea\u91cc\u8dd1\uff0c\u8fd8\u4e0d\u675f\u624b\u5c31\u64d2\u3002",
            "99\u725b\u9b54\u738b\uff1a\u554a\u3002\u60f3\u4e0d\u5230\u6211\u8001\u725b\u4e00\u4e16\u82f1\u540d\u5c31\u8981\u518d\u6b64\u846c\u9001.",
            "99\u4f8d\u5973\uff1a\u516c\u4e3b\uff0c\u5927\u738b\u5728\u725b\u5934\u5c71\u4e0b\u8c03\u620f\u674e\u9756\u4e49\u5973\u88ab\u674e\u9756\u6293\u8d70\u4e86\uff0c\u636e\u8bf4\u9a6c\u4e0a\u5c31\u8981\u4e0a\u5929\u5ead\u6cd5\u9662\u53d7\u5ba1\u4e86\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u4ec0\u4e48\uff1f\u6c14\u6b7b\u6211\u4e86\uff0c\u8fd9\u8be5\u6b7b\u7684\u8001\u725b\uff0c\u771f\u662f\u8272\u5fc3\u4e0d\u6539\uff0c\u4e0a\u6b21\u8c03\u620f\u72d0\u72f8\u7cbe\u7684\u4e8b\u6211\u8fd8\u6ca1\u627e\u4ed6\u7b97\u8d26\u5462\uff0c\u8fd9\u53c8\u7ed9\u6211\u60f9\u7978\u3002\u5c31\u8ba9\u674e\u9756\u597d\u597d\u4fee\u7406\u4e00\u4e0b\u4ed6\u3002\f99\u4f8d\u5973\uff1a\u516c\u4e3b\uff0c\u73b0\u5728\u4e0d\u662f\u751f\u6c14\u7684\u65f6\u5019\uff0c\u773c\u4e0b\u6551\u51fa\u5927\u738b\u8981\u7d27\uff0c\u6bd5\u7adf\u4f60\u4eec\u662f\u592b\u59bb\u5440\u3002\u867d\u7136\u5927\u738b\u5728\u79c1\u751f\u6d3b\u4e0a\u4e0d\u662f\u5f88\u68c0\u70b9\uff0c\u4f46\u662f\u5bf9\u516c\u4e3b\u4f60\u8fd8\u662f\u5f88\u597d\u7684\u5440\u3002\u4e0a\u6b21\u5927\u738b\u4e0a\u975e\u6d32\u51fa\u5dee\u56de\u6765\uff0c\u8fd8\u7ed9\u4f60\u5e26\u56de\u6765\u90a3\u4e48\u5927\u4e00\u9897\u94bb\u6212\u5462\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u54ce\uff0c\u771f\u662f\u53eb\u6211\u53c8\u7231\u53c8\u6068\u7684\u8001\u725b\u3002\f99\u4f8d\u5973\uff1a\u516c\u4e3b\u73b0\u5728\u5fc5\u987b\u60f3\u6cd5\u5b50\u89e3\u6551\u5927\u738b\u554a\uff0c\u8fd9\u6b21\u8c03\u620f\u674e\u9756\u4e49\u5973\uff0c\u88ab\u674e\u9756\u902e\u5230\uff0c\u674e\u9756\u662f\u51fa\u4e86\u540d\u7684\u9ed1\u624b\uff0c\u8fd9\u6b21\u5927\u738b\u53ef\u8981\u906d\u7f6a\u4e86\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u867d\u7136\u8fd9\u8272\u725b\u505a\u51fa\u8fd9\u79cd\u51fa\u8f68\u7684\u4e8b\uff0c\u4f46\u662f\u771f\u8981\u6709\u4e2a\u597d\u6b79\u53eb\u6211\u5982\u4f55\u662f\u597d\uff0c\u6211\u8fd9\u5c31\u524d\u53bb\u642d\u6551\u5927\u738b.",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\u4ec0\u4e48\u4eba\u62e6\u4f4f\u6211\u7684\u53bb\u8def\u901f\u901f\u95ea\u5f00\u3002\f99\u5929\u5175\u5929\u5c06\uff1a\u6211\u4e43\u5929\u738b\u674e\u9756\u624b\u4e0b\u4f20\u4ee4\u5b98\uff0c\u5929\u738b\u547d\u6211\u524d\u6765\u544a\u77e5\u4e0e\u4f60\uff0c\u4e0d\u8981\u5984\u60f3\u6551\u51fa\u4f60\u592b\u541b\u725b\u9b54\u738b\uff0c\u4ed6\u5df2\u7ecf\u72af\u4e0b\u5929\u6761\uff0c\u529d\u4f60\u4e0d\u8981\u6267\u8ff7\u4e0d\u609f\uff0c\u8fd8\u662f\u56de\u53bb\u5427\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u592b\u541b\u88ab\u6293\u6211\u600e\u4e48\u6709\u5fc3\u56de\u53bb\uff0c\u5927\u4e0d\u4e86\u4e00\u540c\u6cbb\u7f6a\u4e5f\u5728\u6240\u4e0d\u60dc\u3002\u597d\u4e45\u6ca1\u6709\u7528\u6211\u7684\u6247\u5b50\u4e86\uff0c\u4eca\u5929\u6b63\u597d\u62ff\u4f60\u6765\u7ec3\u4e60\u4e00\u4e0b\u3002\f99\u5929\u5175\u5929\u5c06\uff1a\u4e0d\u8981\u554a\u6211\u53ea\u662f\u4e2a\u4f20\u4ee4\u5b98\uff0c\u8ddf\u6211\u6ca1\u5173\u7cfb\u7684\u554a\u3002\u4e0d\u8981\u554a\uff0c\u6551\u547d\u554a\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\uff01\uff01\uff01\uff01\u600e\u4e48\u7a81\u7136\u95ea\u51fa\u6765\u4e2a\u8001\u5934\uff1f\uff1f\f99\u571f\u5730\u516c\uff1a\u54b3\u54b3\uff0c\u8001\u80f3\u818a\u8001\u817f\u4e86\uff0c\u4e00\u6d3b\u52a8\u5c31\u8170\u9178\u80cc\u75bc\u554a~\f99\u94c1\u6247\u516c\u4e3b\uff1a\u83ab\u975e\u4f60\u662f\u672c\u5730\u7684\u571f\u5730\u516c\u7237\u7237\uff1f\u524d\u9762\u7684\u540d\u5b57\u662f\u8fd9\u6837\u5199\u7684\u3002\u3002\u3002\f99\u571f\u5730\u516c\uff1a\u554a\uff0c\u662f\u94c1\u6247\u516c\u4e3b\u554a\uff0c\u88ab\u4f60\u53d1\u73b0\u4e86\uff0c\u6211\u662f\u6765\u627e\u4f60\u5e2e\u5fd9\u6ef4\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u4e0d\u884c\u554a\uff0c\u867d\u7136\u5e94\u8be5\u5c0a\u8001\u7231\u5e7c\uff0c\u4f46\u6211\u6709\u8981\u4e8b\u5728\u8eab\uff0c\u7b49\u56de\u6765\u518d\u5e2e\u52a9\u4f60\u5427\u3002\f99\u571f\u5730\u516c\uff1a\u6211\u77e5\u9053\u4f60\u8981\u53bb\u6551\u725b\u9b54\u738b\uff0c\u6240\u4ee5\u624d\u6765\u627e\u4f60\uff0c\u4fd7\u8bdd\u8bf4\u201c\u5e2e\u4eba\u7b49\u4e8e\u5e2e\u81ea\u5df1\u201d\u561b\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u6b64\u8bdd\u600e\u8bb2\uff1f\f99\u571f\u5730\u516c\uff1a\u6700\u8fd1\u8fd9\u51e4\u51f0\u5c71\u4e0d\u592a\u5e73\uff0c\u7531\u4e8e\u795e\u9e1f\u51e4\u51f0\u95ed\u5173\u4fee\u70bc\uff0c\u5bfc\u81f4\u5c71\u4e0a\u6ca1\u6709\u4e86\u9886\u5bfc\uff0c\u5b83\u7684\u624b\u4e0b\u6062\u590d\u4e86\u5996\u6027\u800c\u8086\u610f\u4e71\u4e3a\uff0c\u5e0c\u671b\u516c\u4e3b\u60e9\u6212\u60e9\u6212\u5b83\u4eec\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u8fd9\u8fd8\u662f\u8981\u6211\u5e2e\u5fd9\u554a\uff0c\u6ca1\u542c\u51fa\u4e0e\u6551\u8001\u725b\u6709\u4f55\u8054\u7cfb\u3002\f99\u571f\u5730\u516c\uff1a\u4e14\u542c\u6211\u8a00\uff0c\u8981\u60f3\u8fc7\u6b64\u5c71\uff0c\u5fc5\u987b\u8981\u6253\u8d25\u795e\u9e1f\u51e4\u51f0\uff0c\u800c\u90a3\u9e1f\u73b0\u5728\u732b\u8d77\u6765\u4fee\u70bc\u4e86\uff0c\u4f60\u627e\u4e0d\u5230\u5b83\u5c31\u4e0d\u80fd\u524d\u8fdb\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u90a3\u53c8\u600e\u4e48\u6837\uff0c\u6253\u90a3\u4e9b\u5c0f\u5996\u602a\u5c31\u80fd\u8bf1\u4f7f\u51e4\u51f0\u51fa\u6765\uff1f\f99\u571f\u5730\u516c\uff1a\u516c\u4e3b\u679c\u7136\u806a\u660e\uff0c\u6b64\u53bb\u5c71\u4e0a\uff0c\u5982\u679c\u9047\u5230\u901a\u4e0d\u8fc7\u7684\u5730\u65b9\u5c31\u591a\u6740\u5c0f\u5996\u602a\uff0c\u4e00\u5b9a\u53ef\u4ee5\u5f15\u51fa\u795e\u9e1f\uff0c\u6253\u8d25\u5b83\u5c31\u53ef\u4ee5\u901a\u8fc7\u6b64\u5c71\u3002\f99\u94c1\u6247\u516c\u4e3b\uff1a\u54e6\uff0c\u662f\u8fd9\u6837\u554a\uff0c\u867d\u7136\u4e5f\u662f\u5e2e\u4f60\u6e05\u7406\u5730\u9762\uff0c\u8fd8\u662f\u591a\u8c22\u8001\u4eba\u5bb6\u4e86\u3002\f99\u571f\u5730\u516c\uff1a\u563f\u563f\uff0c\u4e0d\u5fc5\u591a\u8c22\uff0c\u5f85\u6211\u4f11\u606f\u4e00\u4e0b\u518d\u6765\u4f1a\u4f60\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\uff01\uff01\uff01\uff01\uff01\uff01\f04\u571f\u5730\u516c\uff1a\u7a81\u7136\u95ea\u51fa\u6765\uff0c\u6ca1\u5413\u5230\u4f60\u5427\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8001\u5934\uff0c\u6211\u90fd\u6253\u4e86\u534a\u5929\u4e86\uff0c\u5927\u9e1f\u8fd8\u6ca1\u51fa\u73b0\u554a\u3002\f04\u571f\u5730\u516c\uff1a\u6211\u7279\u610f\u6765\u901a\u77e5\u4f60\uff0c\u90a3\u4e9b\u5c0f\u5996\u602a\u5df2\u7ecf\u628a\u5b83\u4eec\u8001\u5927\u8bf7\u51fa\u6765\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u5728\u54ea\uff1f\u6211\u53bb\u6536\u62fe\u5b83\u3002\f04\u571f\u5730\u516c\uff1a\u518d\u5f80\u524d\u8d70\u5c31\u4f1a\u770b\u5230\u4e86\uff0c\u4e00\u5b9a\u8981\u591a\u52a0\u5c0f\u5fc3\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u597d\uff0c\u6211\u8fd9\u5c31\u53bb\u62d4\u5b83\u7684\u6bdb",
            "99\u51e4\u51f0\u4f7f\u8005\uff1a\u94c1\u6247\u516c\u4e3b\uff0c\u5927\u767d\u5929\u7684\u6ca1\u4e8b\u505a\u54c8\uff0c\u95ef\u6211\u51e4\u51f0\u5cad\u5e72\u5565\u5b50\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u5927\u4ed9\u5723\u660e\uff0c\u6211\u8981\u53bb\u6258\u5854\u5929\u738b\u5e9c\u4e00\u8d9f\u529e\u4e8b\u3002\f05\u51e4\u51f0\u4f7f\u8005\uff1a\u662f\u8fd9\u6837\u554a\uff0c\u529e\u516c\u4e8b\u4e5f\u6ca1\u5fc5\u8981\u6253\u6211\u7684\u5f1f\u5b50\u554a\uff0c\u5b83\u4eec\u6700\u8fd1\u662f\u6709\u70b9\u4e0d\u61c2\u4e8b\uff0c\u8bdd\u8bf4\uff0c\u516c\u4e3b\u628a\u4ee4\u724c\u62ff\u6765\u8ba9\u6211\u77a7\u77a7\uff0c\u597d\u653e\u4f60\u8fc7\u53bb\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\uff08\u4ec0\u4e48\u4ee4\u724c\uff0c\u571f\u5730\u8001\u5934\u4e5f\u6ca1\u8ddf\u6211\u8bf4\u554a\uff09\u5927\u4ed9\uff0c\u6211\u5fd8\u8bb0\u4ee4\u724c\u653e\u5728\u54ea\u4e86\uff0c\u7b49\u6211\u56de\u6765\u7ed9\u4f60\u8865\u4e0a\u3002\f05\u51e4\u51f0\u4f7f\u8005\uff1a\u7b11\u8bdd\uff0c\u8fd9\u4e1c\u897f\u6709\u540e\u8865\u7684\u9ebd\uff1f\u5c31\u7b97\u6211\u653e\u4f60\u8fc7\u53bb\u540e\u9762\u51e0\u4e2a\u5173\u5361\u4f60\u4e5f\u8fc7\u4e0d\u53bb\uff0c\u901f\u901f\u56de\u53bb\u5427\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u4e0d\u884c\uff0c\u4eca\u5929\u6211\u975e\u8fc7\u53bb\u4e0d\u53ef\uff0c\u540e\u9762\u600e\u4e48\u6837\u5927\u4ed9\u4e0d\u5fc5\u64cd\u5fc3\u3002\f05\u51e4\u51f0\u4f7f\u8005\uff1a\u90a3\u5148\u8fc7\u4e86\u6211\u8fd9\u4e00\u5173\u518d\u8bf4\uff0c\u770b\u6211\u7684\u65b0\u62db\u201c\u767e\u6b65\u7a7f\u6768\u201d\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8fd9\u540d\u8d77\u7684\u4e0d\u600e\u4e48\u6837\uff0c\u8fd9\u5c31\u9886\u6559\u4e86~",
            "99\u767d\u7709\u5927\u4ed9\uff1a\u516c\u4e3b\u8bf7\u7559\u6b65\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u4ec0\u4e48\u4eba\uff0c\u4f55\u6545\u62e6\u4f4f\u6211\u7684\u53bb\u8def\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u6211\u6ca1\u6709\u62e6\u4f60\u554a\uff0c\u53ea\u662f\u51d1\u5de7\u95ea\u5230\u8fd9\u91cc\u800c\u5df2\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u90a3\u597d\u5427\u8001\u5934\uff0c\u6211\u8fd8\u6709\u4e8b\u60c5\u8981\u529e\uff0c\u6ca1\u7a7a\u8ddf\u4f60\u626f\u4e1c\u626f\u897f\u7684\uff0c886\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u522b\u554a\uff0c\u8001\u673d\u627e\u4f60\u6709\u4e9b\u4e8b\u60c5\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8001\u4eba\u5bb6\u6709\u8bdd\u8bf7\u8bb2\u5427\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u6b64\u4e43\u98ce\u96f7\u4ed9\u5c9b\uff0c\u7531\u98ce\u795e\u96f7\u795e\u628a\u624b\uff0c\u5982\u679c\u516c\u4e3b\u60f3\u786c\u95ef\uff0c\u53ef\u4e8b\u6bd4\u767b\u5929\u5450\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u6211\u6b63\u8981\u8fc7\u5c71\uff0c\u4f46\u6211\u6ca1\u6709\u4ec0\u4e48\u4ee4\u724c\uff0c\u5982\u4f55\u624d\u80fd\u901a\u8fc7\u5462\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u53ea\u8981\u516c\u4e3b\u6536\u96c610\u4e2a\u83e9\u63d0\u79cd\u5b50\u7ed9\u6211\uff0c\u6211\u5c31\u544a\u8bc9\u4f60\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u554a\uff1f\u4ec0\u4e48\u83e9\u63d0\u79cd\u5b50\u554a\uff0c\u8bf7\u8bb2\u6e05\u695a\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u516c\u4e3b\u53ea\u7ba1\u4e0a\u5c71\uff0c\u51fb\u8d25\u654c\u4eba\u81ea\u4f1a\u83b7\u5f97\uff0c\u7136\u540e\u6211\u518d\u544a\u8bc9\u4f60\uff0c\u518d\u4f1a\u518d\u4f1a\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8fd9\u4e2a\u5bb9\u6613\uff0c\u6211\u53bb\u53bb\u5c31\u6765\uff0c\u671b\u5927\u4ed9\u4e0d\u8981\u98df\u8a00\u3002",
            "99\u98ce\u96f7\u4f7f\u8005: \u4ec0\u4e48\u4eba\uff1f\u59d3\u4ec0\u4e48\u53eb\u4ec0\u4e48\u4ece\u54ea\u91cc\u6765\uff0c\u90fd\u5230\u8fd9\u4e86\u600e\u4e48\u6ca1\u6709\u4eba\u901a\u62a5\u6211\u4eec\u5462\uff1f\f03\u94c1\u6247\u516c\u4e3b: \u6211\u662f\u6765\u627e\u4f60\u4eec\u6253\u67b6\u7684\uff0c\u6211\u8d62\u4e86\u5c31\u8ba9\u6211\u8fc7\u53bb\uff0c\u6211\u8981\u53bb\u627e\u674e\u9756\u674e\u5929\u738b\u529e\u4e8b\u3002\f07\u98ce\u96f7\u4f7f\u8005\uff1a\u771f\u662f\u5927\u80c6\uff01\u8bdd\u8bf4\u5c0f\u55bd\u5570\u90fd\u54ea\u53bb\u4e86\uff0c\u8fd8\u5f97\u6211\u4eec\u4eb2\u81ea\u52a8\u624b\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u4ed6\u4eec\u90fd\u6d88\u5931\u5728\u5386\u53f2\u7684\u5c18\u571f\u91cc\u4e86\uff0c\u54b1\u4eec\u5355\u6311\u7684\uff0c\u4e0d\u8bb8\u4e24\u4e2a\u6253\u4e00\u4e2a\u554a\u3002\f07\u98ce\u96f7\u4f7f\u8005\uff1a\u5f00\u73a9\u7b11\uff0c\u6211\u4eec\u4e00\u5411\u662f\u56e2\u7ed3\u5408\u4f5c\uff0c\u4eb2\u5bc6\u65e0\u95f4\uff0c\u6211\u4eec\u662f\u7ec4\u5408\uff0c\u4e0d\u80fd\u5206\u5f00\u7684\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u4e8c\u4f4d\u4e0a\u4ed9\u4e0d\u901a\u878d\u90a3\u5c0f\u5973\u5b50\u5c31\u53ea\u6709\u786c\u95ef\u4e86\u3002\u5f97\u7f6a\u3002\f07\u98ce\u96f7\u4f7f\u8005\uff1a\u90a3\u6211\u4eec\u5c31\u9886\u6559\u94c1\u6247\u516c\u4e3b\u7684\u9ad8\u62db\u4e86\u3002",
            "99\u4f8d\u5973\uff1a\u516c\u4e3b\uff0c\u6211\u53ef\u627e\u5230\u4f60\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u6211\u6b63\u524d\u53bb\u674e\u9756\u5e9c\u6551\u5927\u738b\uff0c\u627e\u6211\u6709\u4ec0\u4e48\u4e8b\uff1f\f02\u4f8d\u5973\uff1a\u6b64\u4e43\u56db\u81c2\u795e\u517d\u7684\u5730\u76d8\uff0c\u516c\u4e3b\u6709\u6240\u4e0d\u77e5\uff0c\u5927\u738b\u548c\u8fd9\u4e2a\u56db\u81c2\u795e\u517d\u6709\u70b9\u5173\u7cfb\u3002\u3002\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u554a\uff0c\u90a3\u592a\u597d\u4e86\uff0c\u8bf4\u4e0d\u5b9a\u53ef\u4ee5\u76f4\u63a5\u653e\u6211\u901a\u884c\u53bb\u6551\u3002\u3002\u3002\f02\u4f8d\u5973\uff1a\u516c\u4e3b\u542c\u6211\u8bf4\u5b8c\uff0c\u4ed6\u4eec\u4fe9\u7684\u5173\u7cfb\u5c5e\u4e8e\u201c\u60c5\u654c\u201d\u5173\u7cfb\uff0c\u90fd\u6697\u604b\u4eba\u5bb6\u7d2b\u971e\u4ed9\u5b50\uff0c\u4f46\u4eba\u5bb6\u5bf9\u4ed6\u4fe9\u4e0d\u5c51\u4e00\u987e\uff0c\u4ed6\u4fe9\u5374\u8ddf\u4ec7\u4eba\u4f3c\u5730\u89c1\u9762\u5c31\u6253\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8fd9\u4e8b\u60c5\u6211\u548b\u4e0d\u77e5\u9053\u5462\uff0c\u8fd9\u8001\u725b\u82b1\u82b1\u80a0\u5b50\u4e0d\u5c11\u554a\uff0c\u4ee5\u540e\u8fd9\u79cd\u4e8b\u8981\u7acb\u523b\u901a\u77e5\u6211\uff0c\u6211\u597d\u6536\u62fe\u4ed6\u3002\f02\u4f8d\u5973\uff1a\u5927\u738b\u5631\u5490\u6211\u4eec\u4e0d\u8ba9\u8bf4\u7684\uff0c\u8fd9\u6b21\u5927\u738b\u88ab\u64d2\uff0c\u8fd9\u56db\u81c2\u795e\u517d\u4e50\u7684\u56db\u4e2a\u5df4\u638c\u90fd\u62cd\u4e0d\u5230\u4e00\u5757\u4e86\uff0c\u80af\u5b9a\u62e6\u7740\u4f60\u4e0d\u8ba9\u4f60\u8fc7\u53bb\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u90a3\u5c31\u53ea\u597d\u52a8\u6b66\u4e86\uff0c\u8001\u725b\u4e0d\u5728\u8ddf\u524d\u5c31\u62ff\u5b83\u53d1\u6cc4\u5427\u3002\f02\u4f8d\u5973\uff1a\u516c\u4e3b\u987b\u6709\u5907\u800c\u53bb\uff0c\u8fd9\u56db\u81c2\u795e\u517d\u4e0d\u7b80\u5355\uff0c\u6bcf\u6b21\u5927\u738b\u90fd\u88ab\u5b83\u7684\u201c\u98de\u62f3\u201d\u63cd\u7684\u9f3b\u9752\u8138\u80bf\u7684\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u54e6\uff0c\u662f\u8fd9\u6837\uff0c\u6211\u660e\u767d\u4e86\uff0c\u6211\u5148\u53bb\u63d0\u5347\u63d0\u5347\u7b49\u7ea7\u3002\f02\u4f8d\u5973\uff1a\u516c\u4e3b\u591a\u52a0\u5c0f\u5fc3\uff0c\u5974\u5a62\u544a\u9000\u4e86\u3002",
            "99\u56db\u81c2\u4f7f\u8005\uff1a\u94c1\u6247\u516c\u4e3b\uff0c\u8fd9\u5927\u767d\u5929\u7684\uff0c\u548b\u6e9c\u8fbe\u5230\u6211\u8fd9\u6765\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u6211\u8981\u8d76\u53bb\u674e\u9756\u5e9c\u529e\u70b9\u4e8b\uff0c\u4eca\u5929\u5728\u8fd9\u7ecf\u8fc7\u800c\u5df2\uff0c\u6539\u65e5\u8bf7\u4f60\u5403\u996d\u597d\u4e0d\u597d\u3002\f08\u56db\u81c2\u4f7f\u8005\uff1a\u90a3\u600e\u4e48\u597d\u610f\u601d\u5462\uff0c\u8fd8\u662f\u6211\u8bf7\u516c\u4e3b\u5403\u996d\u5427\uff0c\u7136\u540e\u9001\u4f60\u56de\u53bb\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u591a\u8c22\u597d\u610f\uff0c\u4f46\u6211\u73b0\u5728\u5c31\u60f3\u8fc7\u53bb\uff0c\u53ef\u5426\u884c\u4e2a\u65b9\u4fbf\u3002\f08\u56db\u81c2\u4f7f\u8005\uff1a\u4e0d\u884c\uff0c\u4e0d\u662f\u6211\u4e0d\u8ba9\u4f60\u8fc7\uff0c\u800c\u662f\u6015\u4f60\u72af\u9519\u8bef\uff0c\u5b8c\u5168\u662f\u4e3a\u4e86\u516c\u4e3b\u7740\u60f3\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u597d\u4e86\u597d\u4e86\uff0c\u6211\u53ea\u662f\u5f81\u6c42\u4e00\u4e2a\u4f60\u7684\u610f\u89c1\uff0c\u8981\u662f\u4e0d\u8ba9\u6211\u8fc7\u53bb\u6211\u5c31\u628a\u4f60\u653e\u5012\u518d\u8fc7\u53bb\u3002\f08\u56db\u81c2\u4f7f\u8005\uff1a\u54fc\uff0c\u60f3\u8fc7\u6211\u8fd9\u5173\u53ef\u4e0d\u5bb9\u6613\uff0c\u5c0f\u7684\u4eec\u4e00\u8d77\u4e0a\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u5509\uff0c\u767d\u8d39\u4e86\u90a3\u4e48\u591a\u53e3\u820c\uff0c\u770b\u6211\u6536\u62fe\u4f60\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\u5927\u4ed9\uff0c\u8fd9\u662f10\u9897\u83e9\u63d0\u79cd\u5b50\uff0c\u8bf7\u6536\u597d\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u8c22\u8c22\uff0c\u8c22\u8c22\uff0c\u6211\u5c31\u597d\u8fd9\u53e3\uff0c\u8c22\u8c22\u5566\uff0c886~\f03\u94c1\u6247\u516c\u4e3b\uff1a\u54ce\uff1f\u4f60\u8fd8\u6ca1\u544a\u8bc9\u6211\u600e\u4e48\u901a\u8fc7\u5462\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u554a\uff0c\u5bf9\u4e86\uff0c\u4f60\u770b\u6211\u5fd8\u8bb0\u4e86\uff0c\u6253\u8d25\u98ce\u96f7\u4e24\u4e2a\u5927\u4e2a\u5b50\u5c31\u53ef\u4ee5\u901a\u8fc7\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u6655\uff0c\u8fd8\u662f\u8981\u52a8\u6b66\u529b\uff0c\u4e0a\u5f53\u4e86\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u563f\u563f\uff0c\u4f60\u5e2e\u52a9\u6211\u4e0d\u4f1a\u767d\u5e2e\u7684\uff0c\u5f53\u4f60\u548c\u98ce\u96f7\u4ea4\u6218\u65f6\u6211\u4f1a\u505a\u6cd5\u4e0d\u8ba9\u5c0f\u5175\u63a5\u8fd1\u4f60\u4eec\u7684\uff0c\u8ba9\u4f60\u4e13\u5fc3\u5bf9\u4ed8\u98ce\u96f7\u4e24\u4e2a\u5927\u4e2a\u5b50\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u591a\u8c22\u5927\u4ed9\uff0c\u539f\u6765\u5982\u6b64\uff0c\u90a3\u6709\u52b3\u4e86\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\u65f6\u95f4\u957f\u4e0d\u6d3b\u52a8\u8fd8\u771f\u6709\u70b9\u4e0d\u9002\u5e94\u4e86\u3002\u770b\u6765\u8eab\u4f53\u662f\u9769\u547d\u7684\u672c\u94b1\u8bf4\u7684\u771f\u6ca1\u9519\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u54ce\u5466\u75bc\u6b7b\u4e86\u6211\uff0c\u8fd9\u8fd8\u4e0d\u9002\u5e94\uff0c\u4f60\u8981\u9002\u5e94\u4e86\u4e0d\u8981\u6211\u547d\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8d76\u7d27\u56de\u53bb\u544a\u8bc9\u4f60\u5bb6\u5929\u738b\u653e\u4e86\u6211\u5bb6\u592b\u541b\uff0c\u5426\u5219\u4f11\u602a\u8001\u5a18\u6211\u4e0d\u5ba2\u6c14\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u770b\u6211\u627e\u4eba\u53bb\uff0c\u6765\u4e2a\u4ee5\u591a\u53d6\u80dc\uff0c\u7136\u540e\u62ff\u4f60\u53bb\u89c1\u5929\u738b\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\uff01\uff01\uff01\uff01\uff01\f06\u767d\u7709\u5927\u4ed9\uff1a\u516c\u4e3b\u7559\u6b65\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u539f\u6765\u662f\u767d\u7709\u5927\u4ed9,\u4e0d\u77e5\u5927\u4ed9\u6b64\u6765\u4f55\u4e8b\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u4e13\u4e3a\u4f60\u800c\u6765\uff0c\u674e\u9756\u6cd5\u529b\u9ad8\u5f3a\uff0c\u4ee5\u4f60\u76ee\u524d\u7684\u529f\u529b\uff0c\u4e0d\u53ef\u80fd\u662f\u4ed6\u7684\u5bf9\u624b\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u674e\u9756\u786e\u5b9e\u6781\u96be\u5bf9\u4ed8\uff0c\u5927\u4ed9\u53ef\u6709\u826f\u7b56\uff1f\f06\u767d\u7709\u5927\u4ed9\uff1a\u55ef\uff0c\u9996\u5148\u5c31\u662f\u8981\u63d0\u5347\u4f60\u7684\u7b49\u7ea7\uff0c\u8fd8\u6709\u591a\u591a\u8d2d\u4e70\u5546\u5e97\u91cc\u7684\u5b9d\u7269\uff0c\u5bf9\u4f60\u4f1a\u6709\u5f88\u5927\u7684\u5e2e\u52a9\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u63d0\u5347\u7b49\u7ea7\u4e0d\u5fc5\u8bf4\uff0c\u90a3\u5b9d\u7269\u90fd\u5f88\u8d35\uff0c\u53ef\u600e\u4e48\u529e\u554a\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u544a\u8bc9\u4f60\u4e2a\u79d8\u5bc6\uff0c\u5982\u679c\u8fde\u51fb\u8fbe\u52301000\u4ee5\u4e0a\u4f1a\u6709\u5927\u91cf\u91d1\u5e01\u7684\u5956\u52b1\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u8fde\u51fb1000\uff01\uff01\uff01\u54ea\u6709\u90a3\u4e48\u591a\u6012\u6c14\u554a\u3002\u3002\u3002\u7b97\u4e86\uff0c\u7b97\u4e86\uff0c\u6211\u8fd8\u662f\u60f3\u5176\u4ed6\u529e\u6cd5\u5427\uff0c\u591a\u8c22\u8001\u5934\u3002\f06\u767d\u7709\u5927\u4ed9\uff1a\u4e00\u70b9\u4e5f\u4e0d\u5c0a\u91cd\u8001\u4eba\u5bb6\uff0c\u4e00\u53e3\u4e00\u4e2a\u8001\u5934\uff0c\u7b97\u4e86\uff0c\u5e2e\u52a9\u5e2e\u52a9\u4f60\u5427\uff0c\u8fd9\u4e2a\u573a\u666f\u6211\u4f1a\u4f7f\u4f60\u7684\u6012\u6c14\u65e0\u9650\uff0c\u597d\u597d\u628a\u63e1\u673a\u4f1a\u5427\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u54c8\u54c8\uff0c\u8fd9\u8fd8\u5dee\u4e0d\u591a\uff0c\u90a3\u5c31\u591a\u8c22\u8001\u4eba\u5bb6\u4e86\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\u4e0d\u6127\u662f\u674e\u5929\u738b\uff0c\u679c\u7136\u597d\u5927\u7684\u5934\u554a\uff01\uff01\uff01\f99\u674e\u9756\uff1a\u5927\u80c6\u94c1\u6247\u516c\u4e3b\uff0c\u660e\u76ee\u5f20\u80c6\u8fb1\u9a82\u672c\u5929\u738b\uff0c\u770b\u6211\u4e0d\u62ff\u5b9d\u5854\u7838\u4f60\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u5b9e\u8bdd\u5b9e\u8bf4\u800c\u5df2\uff0c\u8bdd\u8bf4\uff0c\u4f60\u628a\u6211\u5bb6\u8001\u725b\u85cf\u54ea\u4e86\uff1f\u6211\u8981\u63a2\u63a2\u76d1\uff0c\u8ba9\u4e0d\u8ba9\uff1f\f99\u674e\u9756\uff1a\u770b\u6765\u4e0d\u62ff\u5b9d\u5854\u7838\u4f60\u4e5f\u4e0d\u884c\u4e86\uff0c\u6211\u4f1a\u628a\u4f60\u548c\u725b\u9b54\u738b\u5173\u5230\u4e00\u8d77\u7684\uff0c\u90a3\u4f60\u5c31\u53ef\u4ee5\u89c1\u5230\u4e86\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u51ed\u5565\u554a\uff0c\u6211\u4e00\u4e2a\u5b89\u5206\u5b88\u5df1\u7684\u767e\u59d3\uff0c\u6765\u770b\u770b\u4e08\u592b\u8fd8\u4e0d\u884c\u4e86\uff1f\f99\u674e\u9756\uff1a\u6211\u7684\u5730\u76d8\u6211\u8bf4\u7684\u7b97\uff0c\u63a5\u6211\u7684\u5b9d\u5854\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\u6765\u7684\u6b63\u597d\uff0c\u90fd\u7ad9\u597d\u961f\u8ba9\u6211\u6253\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u5478\uff0c\u50bb\u5b50\u624d\u7ad9\u961f\u8ba9\u4f60\u6253\u5462\uff0c\u5144\u5f1f\u4eec\u6284\u5bb6\u4f19\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u597d\u5427\uff0c\u90a3\u5c31\u62ff\u4f60\u4eec\u7ec3\u7ec3\u7edd\u62db\u3002\f09\u5929\u5175\u5929\u5c06\uff1a\u7edd\u62db\uff1f\uff1f\uff1f\u4e0d\u597d\uff0c\u54b1\u5feb\u8dd1\u5427\u3002\f03\u94c1\u6247\u516c\u4e3b\uff1a\u54ea\u91cc\u8dd1\u3002",
            "99\u94c1\u6247\u516c\u4e3b\uff1a\u55ef\uff0c\u529f\u529b\u8fd8\u5728\uff0c\u8fd9\u5c31\u53bb\u6551\u8001\u725b\u3002"};
    /**
     * Flat table with ten values per enemy. The stride comes from AlertDisplay.infoCount, which
     * loadDemoData sets to 10.
     */
    private static short[] enemyParams = new short[]{1, 1, 1, 1, 345, 0, 225, 10, -1, 250, 2, 1, 1, 1, 502, 0, 225, 10, -1, 250, 9, 1, 1, 1, 485, 300, 188, 10, -1, 250, 12, 1, 1, 1, 350, 0, 245, 350, -1, 250, 12, 1, 1, 1, 620, 0, 235, 350, -1, 250, 12, 1, 1, 1, 620, 0, 255, 350, -1, 250};
    /**
     * One row per NPC slot. setup reads entries 0, 2 and 3. The x position is computed from the
     * screen, so entry 1 is not read.
     */
    private static short[][] npcParams = new short[][]{new short[]{1, 200, 0, 250}, new short[]{4, 200, 0, 250}, new short[]{3, 200, 0, 250}};
    /**
     * Row layout: {forward flag, speed, vertical map offset per frame, cameraX target, unused}.
     */
    private static int[][] scrollParams = new int[][]{new int[]{1, 5, 0, 300, 0}, new int[]{1, 5, 0, 400, 0}};
    /**
     * Frame counts for simple action 5, one per row, indexed by the group's parameter. For
     * example, the group {3, 0, 5, 1} reads holdDurations[1][0] = 30. It keeps its row in place
     * until the 30th call, when the incremented counter reaches 30.
     */
    private static int[][] holdDurations = new int[][]{new int[]{10}, new int[]{30}, new int[]{50}, new int[]{5}};
    /**
     * Maps a parameter index to a dialog index for simple action 1. Row n holds n, so the group
     * {3, 0, 1, 7} shows dialogLines[7].
     */
    private static int[][] dialogIds = new int[][]{new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3}, new int[]{4}, new int[]{5}, new int[]{6}, new int[]{7}, new int[]{8}, new int[]{9}, new int[]{10}, new int[]{11}, new int[]{12}, new int[]{13}, new int[]{14}, new int[]{15}, new int[]{16}, new int[]{17}, new int[]{18}, new int[]{19}};
    /**
     * Rows of {facing, frame count}. Idle actions pass column 0 to setDirection and wait for
     * column 1 frames; enemy actions 21 and 23 read only column 1. The counter is incremented
     * before the comparison, so with the counter at 0 a count of 0 or 1 ends the wait on the first
     * frame. For example, {0, 0, 1, 0} uses row {1, 0} and idles the player for one frame, while
     * row 5, {1, 9}, holds for nine.
     */
    private static int[][] idleParams = new int[][]{new int[]{1, 0}, new int[]{0, 0}, new int[]{1, 10}, new int[]{0, 10}, new int[]{1, 5}, new int[]{1, 9}, new int[]{0, 5}};
    /**
     * Movement rows: {facing, flag, vx, vy, vz, x target, y target, speed target}. Column 0 goes
     * to setDirection as the first argument, and column 1 as a boolean that is true when the
     * column is 0. Columns 2 to 4 go to setVelocity. Each handler stops the move against column 5,
     * 6 or 7, depending on the action. Row 11, {1, 0, 6, 0, 0, 50, 0, 0}, is used by player action
     * 5: it sets vx to 6 and ends once cursorX passes 50.
     */
    private static int[][] actionParams = new int[][]{new int[]{1, 1, 0, -10, 0, 485, 50, 0}, new int[]{0, 1, 4, 0, 0, 120, 0, 150}, new int[]{0, 0, 4, 0, 0, 222, 0, 0}, new int[]{0, 0, 4, 0, 0, -5, 0, 0}, new int[]{0, 0, 0, 5, 0, 400, -66, 0}, new int[]{0, 0, 0, 5, 0, 240, -66, 0}, new int[]{1, 0, 6, 0, 0, 280, 0, 0}, new int[]{1, 0, 6, 0, 0, 600, 0, 0}, new int[]{1, 0, 6, 0, 0, 540, 0, 0}, new int[]{1, 1, 0, 0, 6, 540, 0, 231}, new int[]{1, 1, 0, 0, -6, 540, 0, 231}, new int[]{1, 0, 6, 0, 0, 50, 0, 0}, new int[]{0, 0, 5, 0, 0, 600, 0, 0}, new int[]{0, 0, 0, -10, 0, 0, 20, 0}, new int[]{1, 0, 6, 0, 0, 600, 0, 0}, new int[]{1, 0, 6, 0, 0, 790, 0, 0}};
    /**
     * Rows for enemy actions 10 and 12, which read only the first five columns, the same way
     * actionParams does: facing, a flag that becomes true when it is 0, and the three setVelocity
     * values. All three rows pass zero for vx, vy and vz.
     */
    private static int[][] attackParams = new int[][]{new int[]{1, 0, 0, 0, 0, 0, 0, 150}, new int[]{0, 1, 0, 0, 0, 0, 0, 150}, new int[]{1, 1, 0, 0, 0, 0, 0, 150}};
    // Per demo, a list of steps; each step holds groups of four values:
    // actor type, object id, action id, parameter index.
    private static int[][][] script = new int[][][]{new int[][]{new int[]{3, 0, 1, 0}, new int[]{3, 0, 4, 0, 3, 0, 4, 1}, new int[]{2, 0, 1, 0, 2, 1, 1, 0}, new int[]{3, 0, 3, 0}, new int[]{3, 0, 5, 0}, new int[]{3, 0, 1, 1}, new int[]{2, 0, 10, 0}, new int[]{3, 1, 2, 0}, new int[]{2, 0, 1, 0}, new int[]{2, 0, 10, 0}, new int[]{2, 1, 20, 1}, new int[]{3, 0, 5, 1}, new int[]{2, 0, 1, 2, 2, 1, 21, 1}, new int[]{3, 0, 1, 2}, new int[]{3, 0, 4, 2}, new int[]{2, 2, 2, 0}, new int[]{3, 0, 1, 3}, new int[]{2, 2, 10, 2}, new int[]{2, 0, 1, 5}, new int[]{2, 0, 20, 1}, new int[]{2, 2, 1, 1, 2, 0, 21, 1}, new int[]{2, 0, 21, 1}, new int[]{2, 0, 21, 1}, new int[]{2, 2, 1, 3}, new int[]{2, 2, 1, 3}, new int[]{2, 2, 23, 5}, new int[]{3, 0, 1, 4}, new int[]{2, 2, 23, 0, 2, 0, 21, 1}, new int[]{2, 2, 23, 2}, new int[]{2, 2, 23, 2}}, new int[][]{new int[]{0, 0, 5, 11}, new int[]{3, 0, 9, 0}, new int[]{1, 0, 1, 1}, new int[]{3, 0, 4, 3}, new int[]{3, 0, 4, 4}, new int[]{3, 0, 4, 5}, new int[]{3, 0, 1, 5}, new int[]{1, 0, 1, 1}, new int[]{1, 0, 22, 0}, new int[]{0, 0, 5, 6}, new int[]{3, 0, 1, 6}, new int[]{0, 0, 1, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 10, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 11, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 12, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 13, 2}, new int[]{3, 0, 5, 3}, new int[]{0, 0, 1, 0}, new int[]{0, 0, 1, 2}, new int[]{3, 0, 5, 0}, new int[]{2, 3, 1, 3}, new int[]{3, 0, 1, 15}, new int[]{2, 3, 1, 3}, new int[]{2, 3, 5, 7}, new int[]{2, 3, 1, 1}, new int[]{3, 0, 3, 1}, new int[]{0, 0, 5, 8}, new int[]{3, 0, 1, 18}, new int[]{2, 4, 3, 9, 2, 5, 2, 10}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 10, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 11, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 12, 0}, new int[]{0, 0, 19, 5}, new int[]{0, 0, 13, 0}, new int[]{3, 0, 5, 3}, new int[]{0, 0, 1, 0}, new int[]{0, 0, 19, 7}, new int[]{0, 0, 17, 0}, new int[]{0, 0, 1, 0}, new int[]{0, 0, 5, 14}, new int[]{0, 0, 19, 9}, new int[]{0, 0, 16, 0}, new int[]{0, 0, 1, 2}, new int[]{3, 0, 5, 0}, new int[]{3, 0, 1, 19}, new int[]{0, 0, 1, 0}, new int[]{0, 0, 5, 15}, new int[]{0, 0, 1, 2}}, new int[][]{new int[]{0, 0, 5, 11}, new int[]{3, 0, 9, 2}, new int[]{3, 0, 1, 10}, new int[]{1, 2, 22, 2}, new int[]{1, 2, 22, 2}}, new int[][]{new int[]{0, 0, 1, 0}, new int[]{3, 0, 1, 11}, new int[]{2, 0, 1, 3, 2, 1, 1, 3}, new int[]{2, 0, 1, 3, 2, 1, 1, 3}}, new int[][]{new int[]{0, 0, 5, 11}, new int[]{3, 0, 9, 1}, new int[]{3, 0, 1, 7}, new int[]{1, 1, 22, 0}, new int[]{1, 0, 22, 0}}, new int[][]{new int[]{0, 0, 1, 0}, new int[]{3, 0, 9, 1}, new int[]{3, 0, 1, 8}, new int[]{1, 1, 22, 0}, new int[]{1, 0, 22, 0}}, new int[][]{new int[]{0, 0, 1, 0}, new int[]{2, 3, 1, 3}, new int[]{2, 3, 7, 12}, new int[]{3, 0, 1, 9}, new int[]{2, 3, 1, 3}, new int[]{2, 3, 1, 3}}, new int[][]{new int[]{0, 0, 5, 11}, new int[]{3, 0, 9, 0}, new int[]{3, 0, 1, 12}, new int[]{1, 0, 22, 0}, new int[]{1, 0, 22, 0}}, new int[][]{new int[]{0, 0, 1, 0}, new int[]{2, 3, 1, 3}, new int[]{3, 0, 1, 13}, new int[]{2, 3, 1, 3}, new int[]{2, 3, 1, 3}}, new int[][]{new int[]{0, 0, 5, 11}, new int[]{3, 0, 9, 2}, new int[]{3, 0, 1, 16}, new int[]{1, 2, 22, 2}, new int[]{1, 2, 22, 2}}, new int[][]{new int[]{0, 0, 1, 0}, new int[]{2, 9, 2, 13}, new int[]{3, 0, 1, 17}, new int[]{2, 3, 1, 3}}, new int[][]{new int[]{0, 0, 1, 0}, new int[]{3, 0, 9, 2}, new int[]{3, 0, 1, 14}, new int[]{1, 2, 22, 0}, new int[]{1, 0, 22, 0}}};
    /**
     * True from startDemo or resetDemo until runScript reaches the last row. While it is false,
     * runScript does nothing at all, actor updates included. isRunning exposes it.
     */
    private static boolean running;
    /**
     * Selects the script. It stays -1 until the first demo starts. runScript indexes script with
     * it, so it must be a valid index whenever running is true; loadDemoData also branches on it.
     */
    static int demoId = -1;
    /**
     * Row index into script[demoId]. Starting a demo sets it to 0, and within this class only the
     * first group of a row increments it. A row therefore repeats on every call until its first
     * group reports that it is done.
     */
    static int stepIndex;
    /**
     * Enemy slot driven by enemy action 7, and by enemy action 2 when its object id is 9. It stays
     * 0 until setBossId is called, so setBossId has to run before a script that uses those
     * actions.
     */
    private static int bossId;

    /**
     * Stores the enemy slot that the boss actions target. Nothing here checks the value against
     * the length of GameCanvas.enemies.
     */
    public static void setBossId(int id) {
        bossId = id;
    }

    /**
     * Starts demo 0 at row 0. Unlike startDemo, it also sets GameCanvas.stage from demoStages[0],
     * and it prints nothing.
     */
    public static void resetDemo(int offset) {
        running = true;
        demoId = 0;
        GameCanvas.stage = demoStages[demoId];
        stepIndex = 0;
    }

    /**
     * Starts the given demo at row 0 without touching the stage; runScript uses it to move from
     * demo 0 to demo 1. The id must be an index into script, 0 to 11, or the next runScript call
     * fails on the array access.
     */
    public static void startDemo(int id) {
        running = true;
        demoId = id;
        stepIndex = 0;
        System.out.println(new StringBuffer().append("demo id = ").append(id).toString());
    }

    /**
     * Per-frame entry point. It applies every group of the current row, steps the actors once, and
     * then checks for the end of the script. Each group is {actor type, object id, action id,
     * parameter}. Type 0 is the player, 1 is an NPC slot, 2 is an enemy slot handled by
     * runEnemyAction, and 3 is a scene-level action handled by runSimpleAction. Unknown types are
     * ignored.
     */
    public static void runScript() {
        if (running) {
            int id = demoId;
            // The loop bound and every read below use stepIndex afresh. Once the first group
            // advances it, the remaining iterations of this frame read the next row. If an
            // eight-value row's first group finishes at once and the next row holds four values,
            // the loop stops after one group for that frame.
            for (int actionIndex = 0; actionIndex < script[id][stepIndex].length / 4; actionIndex++) {
                // actionIndex << 2 equals actionIndex * 4, the start of the group, so group 1 of
                // an eight-value row reads indices 4 to 7.
                int actionType = script[id][stepIndex][actionIndex << 2];
                int targetId = script[id][stepIndex][(actionIndex << 2) + 1];
                int setId = script[id][stepIndex][(actionIndex << 2) + 2];
                int actionParam = script[id][stepIndex][(actionIndex << 2) + 3];
                switch (actionType) {
                    // Player actions, chosen by the action id. The object id is not read, since
                    // GameCanvas has a single player.
                    case 0:
                        switch (setId) {
                            case 1:
                                // Idle: stops the player and pins cursorY to 0. The step advances
                                // after idleParams[...][1] frames.
                                GameCanvas.player.setState(0);
                                // The pose, facing and zero velocity are applied on every frame of
                                // the idle, not only the first, so anything that moved the player
                                // in between is overridden.
                                GameCanvas.player.setDirection(idleParams[actionParam][0], true);
                                GameCanvas.player.setVelocity(0, 0, 0);
                                GameCanvas.player.cursorY = 0;
                                // The && short-circuits, so a group after the first sets the idle
                                // pose but never touches waitCount.
                                if (actionIndex == 0 && ++waitCount >= idleParams[actionParam][1]) {
                                    waitCount = 0;
                                    stepIndex++;
                                }
                                break;
                            // Walk to an x target. Direction and velocity are set only while the
                            // player is in state 0, so the move is started once and then left to
                            // updateActor. waitCount is cleared so that a later wait starts from
                            // zero.
                            case 2:
                                waitCount = 0;
                                if (GameCanvas.player.state == 0) {
                                    GameCanvas.player.setState(1);
                                    // The second setDirection argument is true when column 1 of
                                    // the row is 0.
                                    GameCanvas.player.setDirection(actionParams[actionParam][0], actionParams[actionParam][1] == 0);
                                    GameCanvas.player.setVelocity(actionParams[actionParam][2], actionParams[actionParam][3], actionParams[actionParam][4]);
                                }
                                // Both branches snap cursorX to the target once it reaches or
                                // passes it. That means the move only ends for rightward travel.
                                if (GameCanvas.player.cursorX > actionParams[actionParam][5]) {
                                    GameCanvas.player.cursorX = actionParams[actionParam][5];
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                } else if (GameCanvas.player.cursorX >= actionParams[actionParam][5]) {
                                    GameCanvas.player.cursorX = actionParams[actionParam][5];
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            // Has the same start-up as action 2. The group {0, 0, 5, 11} uses row
                            // 11, with vx 6 and target 50: a player whose cursorX is already 60 is
                            // set back to 50, and the row ends on that first frame.
                            case 5:
                                waitCount = 0;
                                if (GameCanvas.player.state == 0) {
                                    GameCanvas.player.setState(1);
                                    GameCanvas.player.setDirection(actionParams[actionParam][0], actionParams[actionParam][1] == 0);
                                    GameCanvas.player.setVelocity(actionParams[actionParam][2], actionParams[actionParam][3], actionParams[actionParam][4]);
                                }
                                // Unlike case 2, this one ends only when the player passes the
                                // target strictly, not when cursorX equals it.
                                if (GameCanvas.player.cursorX > actionParams[actionParam][5]) {
                                    GameCanvas.player.cursorX = actionParams[actionParam][5];
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            // Attack animations: actions 10, 11, 12 and 13 put the player in
                            // states 6, 7, 8 and 9. The frame that changes the state does nothing
                            // else. From the next frame on, the row ends when baseY equals
                            // frameIndexes.length - 1, which is 4 for a five-entry table.
                            case 10:
                                waitCount = 0;
                                if (GameCanvas.player.state != 6) {
                                    GameCanvas.player.setState(6);
                                } else if (GameCanvas.player.baseY == GameCanvas.player.frameIndexes.length - 1) {
                                    System.out.println("attack1111111111");
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            case 11:
                                waitCount = 0;
                                if (GameCanvas.player.state != 7) {
                                    GameCanvas.player.setState(7);
                                } else if (GameCanvas.player.baseY == GameCanvas.player.frameIndexes.length - 1) {
                                    System.out.println("attack2222222222222222");
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            case 12:
                                waitCount = 0;
                                if (GameCanvas.player.state != 8) {
                                    GameCanvas.player.setState(8);
                                } else if (GameCanvas.player.baseY == GameCanvas.player.frameIndexes.length - 1) {
                                    System.out.println("attack333333333333333");
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            case 13:
                                waitCount = 0;
                                if (GameCanvas.player.state != 9) {
                                    GameCanvas.player.setState(9);
                                } else if (GameCanvas.player.baseY == GameCanvas.player.frameIndexes.length - 1 && actionIndex == 0) {
                                    stepIndex++;
                                }
                                break;
                            // Velocity (-3, 0, 0) is applied on every call, before the state
                            // check, and the player is held in state 14 until its last frame as in
                            // the attacks.
                            case 16:
                                waitCount = 0;
                                GameCanvas.player.setVelocity(-3, 0, 0);
                                if (GameCanvas.player.state != 14) {
                                    GameCanvas.player.setState(14);
                                } else if (GameCanvas.player.baseY == GameCanvas.player.frameIndexes.length - 1 && actionIndex == 0) {
                                    stepIndex++;
                                }
                                break;
                            // Same pattern as action 16 with state 15, but zero velocity is
                            // applied on every call.
                            case 17:
                                waitCount = 0;
                                GameCanvas.player.setVelocity(0, 0, 0);
                                if (GameCanvas.player.state != 15) {
                                    GameCanvas.player.setState(15);
                                } else if (GameCanvas.player.baseY == GameCanvas.player.frameIndexes.length - 1 && actionIndex == 0) {
                                    stepIndex++;
                                }
                                break;
                            // Sets GameCanvas.demoKeyIcon to the parameter. This case changes
                            // neither stepIndex nor waitCount.
                            case 19:
                                GameCanvas.demoKeyIcon = actionParam;
                                break;
                            default:
                                break;
                        }
                        break;
                    // NPC actions. The object id is the slot in GameCanvas.npcs and must lie
                    // within that array.
                    case 1:
                        switch (setId) {
                            case 1:
                                // Mirrors the player idle but leaves cursorY alone. It is timed by
                                // the same shared waitCount.
                                GameCanvas.npcs[targetId].setState(0);
                                GameCanvas.npcs[targetId].setDirection(idleParams[actionParam][0], true);
                                GameCanvas.npcs[targetId].setVelocity(0, 0, 0);
                                if (actionIndex == 0 && ++waitCount >= idleParams[actionParam][1]) {
                                    waitCount = 0;
                                    stepIndex++;
                                }
                                break;
                            // Unlike the player walk, this start-up runs whenever the NPC is not
                            // in state 1. If its state changes mid-walk, direction and velocity
                            // are applied again. The println is debug output of the resulting
                            // direction.
                            case 2:
                                waitCount = 0;
                                if (GameCanvas.npcs[targetId].state != 1) {
                                    GameCanvas.npcs[targetId].setState(1);
                                    GameCanvas.npcs[targetId].setDirection(actionParams[actionParam][0], actionParams[actionParam][1] == 0);
                                    System.out.println(new StringBuffer().append(" MyCanvas.npc[objectId].dir=").append(GameCanvas.npcs[targetId].direction).toString());
                                    GameCanvas.npcs[targetId].setVelocity(actionParams[actionParam][2], actionParams[actionParam][3], actionParams[actionParam][4]);
                                }
                                // Facing other than 1 walks left, so the step ends once x is at
                                // or under the target; otherwise once it is at or over it.
                                if (actionParams[actionParam][0] != 1) {
                                    if (GameCanvas.npcs[targetId].cursorX <= actionParams[actionParam][5]) {
                                        GameCanvas.npcs[targetId].cursorX = actionParams[actionParam][5];
                                        if (actionIndex == 0) {
                                            stepIndex++;
                                        }
                                    }
                                } else if (GameCanvas.npcs[targetId].cursorX >= actionParams[actionParam][5]) {
                                    GameCanvas.npcs[targetId].cursorX = actionParams[actionParam][5];
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                // The y target in column 6 is checked only while deltaY is 3.
                                // Together, the two branches snap cursorY once it is at or above
                                // the target.
                                if (GameCanvas.npcs[targetId].deltaY == 3) {
                                    if (GameCanvas.npcs[targetId].cursorY > actionParams[actionParam][6]) {
                                        GameCanvas.npcs[targetId].cursorY = actionParams[actionParam][6];
                                        if (actionIndex == 0) {
                                            stepIndex++;
                                        }
                                    } else if (GameCanvas.npcs[targetId].cursorY >= actionParams[actionParam][6]) {
                                        GameCanvas.npcs[targetId].cursorY = actionParams[actionParam][6];
                                        if (actionIndex == 0) {
                                            stepIndex++;
                                        }
                                    }
                                }
                                break;
                            // Leftward walk for an NPC. It is started whenever the state is not 1
                            // and ends when cursorX falls below column 5.
                            case 4:
                                waitCount = 0;
                                if (GameCanvas.npcs[targetId].state != 1) {
                                    GameCanvas.npcs[targetId].setState(1);
                                    GameCanvas.npcs[targetId].setDirection(actionParams[actionParam][0], actionParams[actionParam][1] == 0);
                                    GameCanvas.npcs[targetId].setVelocity(actionParams[actionParam][2], actionParams[actionParam][3], actionParams[actionParam][4]);
                                }
                                // Ends a leftward move: when cursorX drops below the target, it is
                                // clamped to it.
                                if (GameCanvas.npcs[targetId].cursorX < actionParams[actionParam][5]) {
                                    GameCanvas.npcs[targetId].cursorX = actionParams[actionParam][5];
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            // These ids only clear waitCount and never end a row themselves.
                            case 8:
                            case 9:
                            case 13:
                            case 15:
                                waitCount = 0;
                                break;
                            // Sets the NPC to state 2 and ends the row in the same frame. If the
                            // NPC is already in state 2, nothing happens and the row does not
                            // advance.
                            case 22:
                                if (GameCanvas.npcs[targetId].state != 2) {
                                    GameCanvas.npcs[targetId].setState(2);
                                    if (actionIndex == 0) {
                                        stepIndex++;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        // Enemy groups pass the object id through; runEnemyAction maps id 9 to
                        // bossId for its action 2.
                        runEnemyAction(actionIndex, targetId, setId, actionParam);
                        break;
                    case 3:
                        // Scene groups do not pass the object id; the action id selects the case
                        // in runSimpleAction.
                        runSimpleAction(actionIndex, setId, actionParam);
                        break;
                    default:
                        break;
                }
            }
            // Actors are stepped after every group has run, so states and velocities set this
            // frame take effect in the same frame. Enemies and NPCs are updated only while alive.
            GameCanvas.player.updateActor();
            updateEnemies();
            updateNpcs();
            // The last row works as a terminator and never runs as a step: the demo ends on the
            // call that sees stepIndex at length - 1. For a script of 5 rows, rows 0 to 3 run as
            // steps.
            if (stepIndex >= script[demoId].length - 1) {
                running = false;
                // Demo 0 switches the scene, changes the music and starts demo 1. startDemo sets
                // running back to true and stepIndex to 0, so the next runScript call continues
                // straight into demo 1.
                if (demoId == 0) {
                    GameCanvas.setSceneState(0);
                    GameCanvas.playMusic((byte) 4);
                    startDemo(1);
                } else if (demoId == 1) {
                    // Demo 1 ends by setting the two levelUnlocked entries, scene state 12, music
                    // 3 and game state 3. Any other demo only stops and clears the dialog below.
                    GameCanvas.levelUnlocked[1] = 1;
                    GameCanvas.levelUnlocked[0] = 0;
                    GameCanvas.setSceneState(12);
                    GameCanvas.playMusic((byte) 3);
                    GameCanvas.setGameState((byte) 3);
                }
                // Runs for every demo that ends, including demo 0 just after demo 1 has been
                // started, so demo 1 begins with the dialog cleared and conditionMet false.
                GameCanvas.resetDialog();
                GameCanvas.dialogVisible = false;
                GameCanvas.missionTracker.conditionMet = false;
            }
        }
    }

    /**
     * Only living enemies get updateEffect(). Those the script is driving are left to the script.
     */
    private static void updateEnemies() {
        // Each slot of GameCanvas.enemies must hold an object, since each one is asked isAlive
        // before being updated.
        for (int i = 0; i < GameCanvas.enemies.length; i++) {
            if (GameCanvas.enemies[i].isAlive()) {
                GameCanvas.enemies[i].updateEffect();
            }
        }
    }

    /**
     * Calls updateState, not updateEffect, on each living NPC. As in updateEnemies, every slot
     * must be filled.
     */
    private static void updateNpcs() {
        for (int i = 0; i < GameCanvas.npcs.length; i++) {
            if (GameCanvas.npcs[i].isAlive()) {
                GameCanvas.npcs[i].updateState();
            }
        }
    }

    /**
     * Scene-level actions for actor type 3. actionType is the group's action id and paramIdx its
     * parameter. Each case either ends the row at once or waits on a condition, and only
     * actionIndex 0 may end it.
     */
    private static void runSimpleAction(int actionIndex, int actionType, int paramIdx) {
        switch (actionType) {
            // Action 0 does nothing and never ends its row.
            case 0:
                return;
            case 1: {
                // Dialog: waitCount is cleared and stepIndex moved on before the dialog opens, so
                // the row ends in the same frame the dialog starts. GameCanvas.sceneState is set
                // to 7 directly, not through setSceneState.
                waitCount = 0;
                if (actionIndex == 0) {
                    stepIndex++;
                }
                System.out.println(new StringBuffer().append("value===").append(stepIndex).toString());
                // The lookup goes through dialogIds, so {3, 0, 1, 9} opens dialogLines[9].
                int dialogId = dialogIds[paramIdx][0];
                GameCanvas.sceneState = 7;
                GameCanvas.startDialog(dialogId, dialogLines[dialogId]);
                return;
            }
            case 2:
                // Effect 17 and a shake are started only when effect slot 0 is idle, so repeating
                // this action while the effect runs does not restart them. The row ends at once
                // either way.
                if (!GameCanvas.effects[0].isActive()) {
                    GameCanvas.effects[0].start(17, 0, 0, 0, 0, 0);
                    GameCanvas.startShake(2, 30);
                }
                if (actionIndex == 0) {
                    stepIndex++;
                }
                return;
            case 3: {
                // Camera scroll driven by a scrollParams row. Row 0, {1, 5, 0, 300, 0}, adds 5 to
                // cameraX on each call; from cameraX 0 it takes 60 calls to reach 300 and end the
                // row.
                int forward = scrollParams[paramIdx][0];
                int speed = scrollParams[paramIdx][1];
                int offsetY = scrollParams[paramIdx][2];
                int dir = speed;
                // Column 0 fixes the sign of the speed: 1 forces it positive and 0 negative. Any
                // other value keeps the speed as written, but then matches neither end test below,
                // so the row does not end.
                if (forward == 1) {
                    dir = Math.abs(dir);
                } else if (forward == 0) {
                    dir = -Math.abs(dir);
                }
                GameCanvas.cameraX += dir;
                // cameraY moves by column 2 on each call and is not clamped; both rows use 0.
                GameCanvas.cameraY += offsetY;
                // Keeps the 240-wide view inside the map. With a map 1000 long, cameraX is clamped
                // to 0..760.
                if (GameCanvas.cameraX < 0) {
                    GameCanvas.cameraX = 0;
                } else if (GameCanvas.cameraX + 240 > HudRenderer.getMapLimit()) {
                    GameCanvas.cameraX = HudRenderer.getMapLimit() - 240;
                }
                System.out.println(new StringBuffer().append(" MyCanvas.screenX = ").append(GameCanvas.cameraX).append("Map.getMapLength() = ").append(HudRenderer.getMapLimit()).append("  speedX = ").append(dir).toString());
                System.out.println(new StringBuffer().append("powerIndex = ").append(actionIndex).toString());
                if (actionIndex == 0) {
                    // The scroll ends when cameraX reaches the target in the direction of travel.
                    // If the clamp stops it short of the target, the step does not advance.
                    if (scrollParams[paramIdx][0] == 1) {
                        if (GameCanvas.cameraX >= scrollParams[paramIdx][3]) {
                            stepIndex++;
                        }
                    } else if (scrollParams[paramIdx][0] == 0 && GameCanvas.cameraX <= scrollParams[paramIdx][3]) {
                        stepIndex++;
                    }
                }
                return;
            }
            // Spawns an enemy into slot paramIdx from row paramIdx of enemyParams, with stride
            // AlertDisplay.infoCount, which loadDemoData sets to 10. For paramIdx 2 the base is
            // 20, so the call passes enemyParams[20] = 9, then [24] = 485, [25] = 300, [26] = 188,
            // [27] = 10 and [28] = -1. Columns 1 to 3 and 9 are not read.
            case 4:
                try {
                    int columnCount = AlertDisplay.infoCount;
                    System.out.println(new StringBuffer().append("actionIndex = ").append(paramIdx).toString());
                    // This reads enemyParams even when loadDemoData has pointed
                    // AlertDisplay.infoData at a loaded table; only the stride comes from
                    // AlertDisplay.
                    GameCanvas.enemies[paramIdx].spawn(paramIdx, enemyParams[paramIdx * columnCount], 0, enemyParams[paramIdx * columnCount + 4], enemyParams[paramIdx * columnCount + 5], enemyParams[paramIdx * columnCount + 6], 0, enemyParams[paramIdx * columnCount + 7], enemyParams[paramIdx * columnCount + 8]);
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                    return;
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Demo create enemy err:").append(e).toString());
                    e.printStackTrace();
                    return;
                }
            case 5:
                // Hold: {3, 0, 5, 3} reads holdDurations[3] = 5, so the row ends on the fifth call
                // once the counter starts at 0.
                if (actionIndex == 0 && ++waitCount >= holdDurations[paramIdx][0]) {
                    waitCount = 0;
                    stepIndex++;
                }
                return;
            // Places NPC slot paramIdx using entries 0, 2 and 3 of npcParams[paramIdx], and ends
            // the row at once.
            case 9:
                // The NPC appears 50 pixels inside the right edge of the screen. With cameraX 300,
                // x is 490.
                GameCanvas.npcs[paramIdx].setup(paramIdx, npcParams[paramIdx][0], 0, GameCanvas.cameraX + 240 - 50, npcParams[paramIdx][2], npcParams[paramIdx][3]);
                if (actionIndex == 0) {
                    stepIndex++;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Enemy actions for actor type 2. objectId is the slot in GameCanvas.enemies, except that
     * action 2 with id 9 and action 7 use bossId. Enemy states are changed with setAction, where
     * the player and NPCs use setState.
     */
    private static void runEnemyAction(int actionIndex, int objectId, int actionType, int paramIdx) {
        switch (actionType) {
            case 0:
                return;
            case 1:
                // Idle: action 0, facing from column 0 of idleParams, zero velocity, timed on the
                // shared waitCount like the player idle.
                GameCanvas.enemies[objectId].setAction(0);
                GameCanvas.enemies[objectId].setDirection(idleParams[paramIdx][0], true);
                GameCanvas.enemies[objectId].setVelocity(0, 0, 0);
                if (actionIndex == 0 && ++waitCount >= idleParams[paramIdx][1]) {
                    waitCount = 0;
                    stepIndex++;
                }
                return;
            case 2:
                waitCount = 0;
                // Object id 9 stands for the current boss.
                if (objectId == 9) {
                    // The boss's direction and velocity are applied again whenever its state is
                    // not 1.
                    if (GameCanvas.enemies[bossId].state != 1) {
                        GameCanvas.enemies[bossId].setAction(1);
                        GameCanvas.enemies[bossId].setDirection(actionParams[paramIdx][0], actionParams[paramIdx][1] == 0);
                        GameCanvas.enemies[bossId].setVelocity(actionParams[paramIdx][2], actionParams[paramIdx][3], actionParams[paramIdx][4]);
                    }
                    // Column 7 acts as a lower bound on speed: a smaller value is raised to it and
                    // ends the row.
                    if (GameCanvas.enemies[bossId].speed < actionParams[paramIdx][7]) {
                        GameCanvas.enemies[bossId].speed = actionParams[paramIdx][7];
                        if (actionIndex == 0) {
                            stepIndex++;
                        }
                    }
                    // The test looks one vy step ahead. With row 13, where vy is -10 and the y
                    // target 20, a boss at cursorY 25 gives 15 < 20, so it is placed at 20, the
                    // row ends and the boss is marked active.
                    if (GameCanvas.enemies[bossId].cursorY + actionParams[paramIdx][3] < actionParams[paramIdx][6]) {
                        GameCanvas.enemies[bossId].cursorY = actionParams[paramIdx][6];
                        if (actionIndex == 0) {
                            stepIndex++;
                            GameCanvas.enemies[bossId].active = true;
                        }
                    }
                    return;
                }
                // Other enemies have their direction and velocity applied again whenever their
                // state is not 1.
                if (GameCanvas.enemies[objectId].state != 1) {
                    GameCanvas.enemies[objectId].setAction(1);
                    GameCanvas.enemies[objectId].setDirection(actionParams[paramIdx][0], actionParams[paramIdx][1] == 0);
                    GameCanvas.enemies[objectId].setVelocity(actionParams[paramIdx][2], actionParams[paramIdx][3], actionParams[paramIdx][4]);
                }
                if (GameCanvas.enemies[objectId].speed < actionParams[paramIdx][7]) {
                    GameCanvas.enemies[objectId].speed = actionParams[paramIdx][7];
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                // A negative vy lowers y, so the step ends once y is at or under the target;
                // otherwise once it is at or over it.
                if (actionParams[paramIdx][3] < 0) {
                    if (GameCanvas.enemies[objectId].cursorY <= actionParams[paramIdx][6]) {
                        GameCanvas.enemies[objectId].cursorY = actionParams[paramIdx][6];
                        if (actionIndex == 0) {
                            stepIndex++;
                        }
                    }
                } else if (GameCanvas.enemies[objectId].cursorY >= actionParams[paramIdx][6]) {
                    GameCanvas.enemies[objectId].cursorY = actionParams[paramIdx][6];
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            case 3:
                waitCount = 0;
                // Movement starts only from state 0. It ends once speed passes the z target.
                if (GameCanvas.enemies[objectId].state == 0) {
                    GameCanvas.enemies[objectId].setAction(1);
                    GameCanvas.enemies[objectId].setDirection(actionParams[paramIdx][0], actionParams[paramIdx][1] == 0);
                    GameCanvas.enemies[objectId].setVelocity(actionParams[paramIdx][2], actionParams[paramIdx][3], actionParams[paramIdx][4]);
                }
                System.out.println(new StringBuffer().append("MyCanvas.enemy[objectId].z = ").append(GameCanvas.enemies[objectId].speed).toString());
                // Column 7 is an upper bound here. Row 9, {1, 1, 0, 0, 6, 540, 0, 231}, gives vz
                // 6: the row ends on the call that finds speed above 231, and speed is set back to
                // 231.
                if (GameCanvas.enemies[objectId].speed > actionParams[paramIdx][7]) {
                    GameCanvas.enemies[objectId].speed = actionParams[paramIdx][7];
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            // Rightward x move for an enemy, started only from state 0; it ends when cursorX
            // passes column 5. {2, 3, 5, 7} uses row 7, so cursorX is snapped to 600.
            case 5:
                waitCount = 0;
                if (GameCanvas.enemies[objectId].state == 0) {
                    GameCanvas.enemies[objectId].setAction(1);
                    GameCanvas.enemies[objectId].setDirection(actionParams[paramIdx][0], actionParams[paramIdx][1] == 0);
                    GameCanvas.enemies[objectId].setVelocity(actionParams[paramIdx][2], actionParams[paramIdx][3], actionParams[paramIdx][4]);
                }
                if (GameCanvas.enemies[objectId].cursorX > actionParams[paramIdx][5]) {
                    GameCanvas.enemies[objectId].cursorX = actionParams[paramIdx][5];
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            case 7:
                System.out.println(new StringBuffer().append("getBossId() = ").append(bossId).toString());
                waitCount = 0;
                // This always drives the enemy at bossId, whatever the object id. It ends when
                // cursorX drops below the x target.
                if (GameCanvas.enemies[bossId].state == 0) {
                    GameCanvas.enemies[bossId].setAction(1);
                    GameCanvas.enemies[bossId].setDirection(actionParams[paramIdx][0], actionParams[paramIdx][1] == 0);
                    GameCanvas.enemies[bossId].setVelocity(actionParams[paramIdx][2], actionParams[paramIdx][3], actionParams[paramIdx][4]);
                }
                System.out.println(new StringBuffer().append("boss = ").append(GameCanvas.enemies[bossId].cursorY).toString());
                // With {2, 3, 7, 12}, row 12 gives x target 600, so the row ends once the boss's
                // cursorX is below 600.
                if (GameCanvas.enemies[bossId].cursorX < actionParams[paramIdx][5]) {
                    GameCanvas.enemies[bossId].cursorX = actionParams[paramIdx][5];
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            // Actions 8, 13 and 15 only clear waitCount, and action 11 does nothing; none of these
            // ends a row.
            case 8:
                waitCount = 0;
                return;
            // Plays state 11 once. The frame that sets the state returns early, so the last-frame
            // test starts on the next call. baseY is reset to 0 once the last frame is seen.
            case 9:
                waitCount = 0;
                if (GameCanvas.enemies[objectId].state != 11) {
                    GameCanvas.enemies[objectId].setAction(11);
                    return;
                }
                if (GameCanvas.enemies[objectId].baseY == GameCanvas.enemies[objectId].frameIndexes.length - 1) {
                    System.out.println("attack1111111111");
                    GameCanvas.enemies[objectId].baseY = 0;
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            // Like action 9, but for state 6, and it also applies direction and velocity from
            // attackParams when the state is first set.
            case 10:
                waitCount = 0;
                if (GameCanvas.enemies[objectId].state != 6) {
                    GameCanvas.enemies[objectId].setAction(6);
                    GameCanvas.enemies[objectId].setDirection(attackParams[paramIdx][0], attackParams[paramIdx][1] == 0);
                    GameCanvas.enemies[objectId].setVelocity(attackParams[paramIdx][2], attackParams[paramIdx][3], attackParams[paramIdx][4]);
                    return;
                }
                if (GameCanvas.enemies[objectId].baseY == GameCanvas.enemies[objectId].frameIndexes.length - 1) {
                    System.out.println("attack1111111111");
                    GameCanvas.enemies[objectId].baseY = 0;
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            case 11:
                return;
            // The state 8 variant of action 10, with the same attackParams start-up and the same
            // last-frame end test.
            case 12:
                waitCount = 0;
                if (GameCanvas.enemies[objectId].state != 8) {
                    GameCanvas.enemies[objectId].setAction(8);
                    GameCanvas.enemies[objectId].setDirection(attackParams[paramIdx][0], attackParams[paramIdx][1] == 0);
                    System.out.println(new StringBuffer().append(" MyCanvas.enemy[objectId].dir=").append(GameCanvas.enemies[objectId].direction).toString());
                    GameCanvas.enemies[objectId].setVelocity(attackParams[paramIdx][2], attackParams[paramIdx][3], attackParams[paramIdx][4]);
                    return;
                }
                if (GameCanvas.enemies[objectId].baseY == GameCanvas.enemies[objectId].frameIndexes.length - 1) {
                    System.out.println("attack333333333");
                    GameCanvas.enemies[objectId].baseY = 0;
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            case 13:
                waitCount = 0;
                return;
            case 15:
                waitCount = 0;
                return;
            // Hit reaction: state 3 is set and active cleared on the first frame. The row then
            // ends on the animation's last frame, with baseY reset to 0.
            case 20:
                waitCount = 0;
                if (GameCanvas.enemies[objectId].state != 3) {
                    GameCanvas.enemies[objectId].setAction(3);
                    GameCanvas.enemies[objectId].active = false;
                    return;
                }
                if (GameCanvas.enemies[objectId].baseY == GameCanvas.enemies[objectId].frameIndexes.length - 1) {
                    System.out.println("be hitted!!!!");
                    GameCanvas.enemies[objectId].baseY = 0;
                    if (actionIndex == 0) {
                        stepIndex++;
                    }
                }
                return;
            // Holds state 5 for idleParams[paramIdx][1] frames and does not clear waitCount. {2,
            // 0, 21, 1} uses row 1, whose count is 0, so the row ends on its first frame.
            case 21:
                if (GameCanvas.enemies[objectId].state != 5) {
                    GameCanvas.enemies[objectId].setAction(5);
                }
                if (actionIndex == 0 && ++waitCount >= idleParams[paramIdx][1]) {
                    waitCount = 0;
                    stepIndex++;
                }
                // On every call where deltaY is 1, cursorX drops by 20, so three such calls move
                // the enemy back by 60.
                if (GameCanvas.enemies[objectId].deltaY == 1) {
                    GameCanvas.enemies[objectId].cursorX -= 20;
                }
                return;
            // Pure wait that leaves the enemy untouched. {2, 2, 23, 5} reads idleParams[5] = {1,
            // 9} and ends after nine calls.
            case 23:
                if (actionIndex == 0 && ++waitCount >= idleParams[paramIdx][1]) {
                    waitCount = 0;
                    stepIndex++;
                }
                return;
            default:
                return;
        }
    }

    /**
     * False before any demo and after the final row. It is true in between, including across the
     * hand-over from demo 0 to demo 1.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Points AlertDisplay at the enemy table for the current demo and sets its stride to 10. It
     * reads demoId, so it belongs after startDemo or resetDemo; with demoId still -1 it takes the
     * loading path.
     */
    public static void loadDemoData() {
        AlertDisplay.infoCount = 10;
        // Demos 0 and 1 use the built-in enemy table. Any other demo loads the enemy table of its
        // scene instead.
        if (demoId == 0 || demoId == 1) {
            AlertDisplay.infoData = enemyParams;
            return;
        }
        try {
            // The table index is the stage's entry in sceneOffsets plus GameCanvas.subStage. Any
            // exception is printed, and loadDemoData returns normally.
            AlertDisplay.loadTables(HudRenderer.sceneOffsets[GameCanvas.stage] + GameCanvas.subStage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
